/*
 * Defines the local database layout and the content URIs that point into it. Each table class
 * builds its CREATE TABLE IF NOT EXISTS statement with String.format, filling the %s slots in
 * order from its own column constants. The SQL type written beside a slot therefore belongs to
 * whichever constant sits at the same position in the argument list. Column classes borrow _id and
 * the date names from Common, which keeps those names identical across tables. BelvenoProvider
 * depends on the shared _id, and site selection queries tblSite through these constants.
 */
package nz.belveno.mcslabsms.provider;

import android.net.Uri;

/**
 * Shared names for every table: each nested class gives the table NAME, the CREATE statement and
 * the column names. Table names double as URI paths: insert in BelvenoProvider builds table/id
 * URIs from them.
 */
public class Contract {
    /**
     * Short aliases for the ten table names, each the same string as its Tables class NAME, for
     * use as the path argument of getUri.
     */
    public static final String RESULT = Tables.Result.NAME;
    public static final String SPECIES = Tables.Species.NAME;
    public static final String LOCATION = Tables.Location.NAME;
    public static final String TRACK = Tables.Track.NAME;
    public static final String ATTACHMENT = Tables.Attachment.NAME;
    public static final String SAMPLE = Tables.Sample.NAME;
    public static final String RECORD = Tables.Record.NAME;
    public static final String SITE = Tables.Site.NAME;
    public static final String SYNC = Tables.Sync.NAME;
    public static final String SYNC_FILE = Tables.SyncFile.NAME;
    /**
     * This must equal the authority the provider is registered under. BelvenoProvider.insert
     * also uses it to build the URIs it returns.
     */
    public static final String AUTHORITY = "nz.belveno.mcs.provider.data";

    /**
     * The same scheme that BelvenoProvider.insert sets through ContentResolver.SCHEME_CONTENT.
     */
    private static final String CONTENT = "content";

    /**
     * Builds a whole-table URI, e.g. getUri(SAMPLE) gives the path tblSample under AUTHORITY.
     */
    public static final Uri getUri(final String path) {
        return new Uri.Builder().scheme(CONTENT).authority(AUTHORITY).path(path).build();
    }

    /**
     * Adds the id as a second path segment, e.g. (SAMPLE, "7") gives tblSample/7.
     */
    public static final Uri getUri(final String path, final String id) {
        // A null, empty or blank id falls back to the table URI, so an id of " " never becomes a
        // path segment.
        if(id == null || id.trim().length() == 0) return getUri(path);
        return new Uri.Builder().scheme(CONTENT).authority(AUTHORITY).path(path + "/" + id).build();
    }

    public static final class Tables {
        public static final class Result {
            public static final String NAME = "tblResult";
            /**
             * Fourteen slots: NAME, then thirteen columns matched by position. _id is INTEGER
             * PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid and SQLite may reuse the
             * id of a deleted highest row; tables declared with AUTOINCREMENT do not reuse ids.
             * The statement does nothing when the table already exists, so changing columns here
             * does not alter databases created earlier.
             */
            public static String getCreate() {
                return String.format(
                        "CREATE TABLE IF NOT EXISTS %s " +
                                "(%s INTEGER PRIMARY KEY, " +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s INTEGER," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT)",
                        NAME,
                        Columns.ID,
                        Columns.GROUP_ID,
                        Columns.USER_ID,
                        Columns.LIFE_STAGE,
                        Columns.NUMBER,
                        Columns.SPECIES_ID,
                        Columns.SPECIES_TEXT,
                        Columns.COMMENTS,
                        Columns.LOCATION_ID,
                        Columns.CREATE_DATE,
                        Columns.UPDATE_DATE,
                        Columns.DELETE_DATE,
                        Columns.SYNC_DATE
                );
            }
            /**
             * ID is spelled out as "_id", the same value as Common.ID, so the id filter in
             * BelvenoProvider works on this table.
             */
            public static final class Columns {
                public static final String ID = "_id";
                public static final String GROUP_ID = "ResultGroupID";
                /**
                 * UserID is spelled the same in Result, Track, Attachment, Sample and Record.
                 */
                public static final String USER_ID = "UserID";
                public static final String LIFE_STAGE = "LifeStage";
                public static final String NUMBER = "Number";
                public static final String SPECIES_ID = "SpeciesID";
                public static final String SPECIES_TEXT = "SpeciesText";
                public static final String COMMENTS = "Comments";
                public static final String LOCATION_ID = "LocationID";
                /**
                 * Borrowed from Common, so renaming a date there renames it here and in every
                 * table that borrows it; all four are declared TEXT.
                 */
                public static final String CREATE_DATE = Common.CREATE_DATE;
                public static final String DELETE_DATE = Common.DELETE_DATE;
                public static final String SYNC_DATE = Common.SYNC_DATE;
                public static final String UPDATE_DATE = Common.UPDATE_DATE;
            }
        }

        public static final class Species {
            public static final String NAME = "tblSpecies";
            public static String getCreate() {
                // Six slots for NAME and five columns. Like Result, the key has no AUTOINCREMENT,
                // and unlike Result this table has no sync date column.
                return String.format(
                        "CREATE TABLE IF NOT EXISTS %s " +
                                "(%s INTEGER PRIMARY KEY, " +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT)",
                        NAME,
                        Columns.SPECIES_ID,
                        Columns.SPECIES_NAME,
                        Columns.CREATE_DATE,
                        Columns.UPDATE_DATE,
                        Columns.DELETE_DATE
                );
            }
            public static final class Columns {
                /**
                 * Named through Common.ID, so the species id is the _id column an id URI filters
                 * on.
                 */
                public static final String SPECIES_ID = Common.ID;
                public static final String SPECIES_NAME = "SpeciesName";
                public static final String CREATE_DATE = Common.CREATE_DATE;
                public static final String DELETE_DATE = Common.DELETE_DATE;
                public static final String UPDATE_DATE = Common.UPDATE_DATE;
            }
        }

        public static final class Location {
            public static final String NAME = "tblLocation";
            public static String getCreate() {
                // Fifteen slots: NAME, then fourteen columns. Accuracy, Altitude, Bearing,
                // Latitude, Longitude and Speed are TEXT, while ElapsedRealtimeNanos and Time are
                // INTEGER. Under SQLite's TEXT affinity a number written to one of the TEXT
                // columns is stored as its text form.
                return String.format(
                        "CREATE TABLE IF NOT EXISTS %s " +
                                "(%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "%s INTEGER," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s INTEGER," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s INTEGER," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT)",
                        NAME,
                        Columns.LOCATION_ID,
                        Columns.LOCATION_GROUP_ID,
                        Columns.ACCURACY,
                        Columns.ALTITUDE,
                        Columns.BEARING,
                        Columns.ELAPSED_REALTIME_NANOS,
                        Columns.LATITUDE,
                        Columns.LONGITUDE,
                        Columns.SPEED,
                        Columns.TIME,
                        Columns.CREATE_DATE,
                        Columns.UPDATE_DATE,
                        Columns.DELETE_DATE,
                        Columns.SYNC_DATE
                );
            }
            public static final class Columns {
                public static final String LOCATION_ID = Common.ID;
                public static final String LOCATION_GROUP_ID = "LocationGroupID";
                /**
                 * These names match the getters of android.location.Location, from getAccuracy
                 * through getTime.
                 */
                public static final String ACCURACY = "Accuracy";
                public static final String ALTITUDE = "Altitude";
                public static final String BEARING = "Bearing";
                public static final String ELAPSED_REALTIME_NANOS = "ElapsedRealtimeNanos";
                public static final String LATITUDE = "Latitude";
                public static final String LONGITUDE = "Longitude";
                public static final String SPEED = "Speed";
                public static final String TIME = "Time";
                public static final String CREATE_DATE = Common.CREATE_DATE;
                public static final String DELETE_DATE = Common.DELETE_DATE;
                public static final String SYNC_DATE = Common.SYNC_DATE;
                public static final String UPDATE_DATE = Common.UPDATE_DATE;
            }
        }

        public static final class Track {
            public static final String NAME = "tblTrack";
            public static String getCreate() {
                // Twelve slots: NAME, then eleven columns. StartDate and EndDate are TEXT, and
                // Active is INTEGER.
                return String.format(
                        "CREATE TABLE IF NOT EXISTS %s " +
                                "(%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s INTEGER," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT)",
                        NAME,
                        Columns.TRACK_ID,
                        Columns.USER_ID,
                        Columns.LOCATION_GROUP_ID,
                        Columns.ATTACHMENT_GROUP_ID,
                        Columns.START_DATE,
                        Columns.END_DATE,
                        Columns.ACTIVE,
                        Columns.CREATE_DATE,
                        Columns.UPDATE_DATE,
                        Columns.DELETE_DATE,
                        Columns.SYNC_DATE
                );
            }
            public static final class Columns {
                public static final String TRACK_ID = Common.ID;
                public static final String USER_ID = "UserID";
                public static final String LOCATION_GROUP_ID = "LocationGroupID";
                public static final String ATTACHMENT_GROUP_ID = "AttachmentGroupID";
                public static final String START_DATE = "StartDate";
                public static final String END_DATE = "EndDate";
                public static final String ACTIVE = "Active";
                public static final String CREATE_DATE = Common.CREATE_DATE;
                public static final String DELETE_DATE = Common.DELETE_DATE;
                public static final String SYNC_DATE = Common.SYNC_DATE;
                public static final String UPDATE_DATE = Common.UPDATE_DATE;
            }
        }

        public static final class Attachment {
            public static final String NAME = "tblAttachment";
            public static String getCreate() {
                // Nineteen slots: NAME, the key, three INTEGER columns (group, user and TypeID),
                // then ten data columns and four dates, all TEXT.
                return String.format(
                        "CREATE TABLE IF NOT EXISTS %s " +
                                "(%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT)",
                        NAME,
                        Columns.ATTACHMENT_ID,
                        Columns.ATTACHMENT_GROUP_ID,
                        Columns.USER_ID,
                        Columns.TYPE_ID,
                        Columns.ATTACHMENT_DATA_0,
                        Columns.ATTACHMENT_DATA_1,
                        Columns.ATTACHMENT_DATA_2,
                        Columns.ATTACHMENT_DATA_3,
                        Columns.ATTACHMENT_DATA_4,
                        Columns.ATTACHMENT_DATA_5,
                        Columns.ATTACHMENT_DATA_6,
                        Columns.ATTACHMENT_DATA_7,
                        Columns.ATTACHMENT_DATA_8,
                        Columns.ATTACHMENT_DATA_9,
                        Columns.CREATE_DATE,
                        Columns.UPDATE_DATE,
                        Columns.DELETE_DATE,
                        Columns.SYNC_DATE
                );
            }
            public static final class Columns {
                public static final String ATTACHMENT_ID = Common.ID;
                public static final String ATTACHMENT_GROUP_ID = "AttachmentGroupID";
                public static final String USER_ID = "UserID";
                public static final String TYPE_ID = "TypeID";
                public static final String ATTACHMENT_DATA_0 = "AttachmentData0";
                public static final String ATTACHMENT_DATA_1 = "AttachmentData1";
                public static final String ATTACHMENT_DATA_2 = "AttachmentData2";
                public static final String ATTACHMENT_DATA_3 = "AttachmentData3";
                public static final String ATTACHMENT_DATA_4 = "AttachmentData4";
                public static final String ATTACHMENT_DATA_5 = "AttachmentData5";
                public static final String ATTACHMENT_DATA_6 = "AttachmentData6";
                public static final String ATTACHMENT_DATA_7 = "AttachmentData7";
                public static final String ATTACHMENT_DATA_8 = "AttachmentData8";
                public static final String ATTACHMENT_DATA_9 = "AttachmentData9";
                public static final String CREATE_DATE = Common.CREATE_DATE;
                public static final String DELETE_DATE = Common.DELETE_DATE;
                public static final String SYNC_DATE = Common.SYNC_DATE;
                public static final String UPDATE_DATE = Common.UPDATE_DATE;
                /**
                 * Each _I name appends "_I" to a Common date name, giving SyncDate_I, DeleteDate_I
                 * and UpdateDate_I; getCreate does not declare them.
                 */
                public static final String SYNC_DATE_I = Common.SYNC_DATE + "_I";
                public static final String DELETE_DATE_I = Common.DELETE_DATE + "_I";
                public static final String UPDATE_DATE_I = Common.UPDATE_DATE + "_I";
            }
        }
        public static final class Sample {
            public static final String NAME = "tblSample";
            public static String getCreate() {
                // Twenty-one slots. STANDALONE is the twelfth format argument and lands on the
                // INTEGER DEFAULT 0 slot, so rows inserted without it read 0. Moving the arguments
                // without moving that slot text would give the default to another column. The
                // constant order in Columns below differs from this argument order; only the
                // argument order decides the layout.
                return String.format(
                        "CREATE TABLE IF NOT EXISTS %s " +
                                "(%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s INTEGER DEFAULT 0," +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s INTEGER," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT)",
                        NAME,
                        Columns.SAMPLE_ID,
                        Columns.SAMPLE_GROUP_ID,
                        Columns.SITE_ID,
                        Columns.LOCATION_ID,
                        Columns.USER_ID,
                        Columns.BARCODE,
                        Columns.DATE,
                        Columns.CONDITIONS,
                        Columns.ATTACHMENT_GROUP_ID,
                        Columns.RESULT_GROUP_ID,
                        Columns.STANDALONE,
                        Columns.TRAP,
                        Columns.TRAP_TYPE,
                        Columns.TRAP_NIGHTS,
                        Columns.TRAP_OTHER,
                        Columns.HABITAT_CAT,
                        Columns.CREATE_DATE,
                        Columns.UPDATE_DATE,
                        Columns.DELETE_DATE,
                        Columns.SYNC_DATE
                );
            }
            public static final class Columns {
                public static final String SAMPLE_ID = Common.ID;
                public static final String SAMPLE_GROUP_ID = "SampleGroupID";
                public static final String SITE_ID = "SiteID";
                public static final String LOCATION_ID = "LocationID";
                public static final String USER_ID = "UserID";
                public static final String BARCODE = "Barcode";
                public static final String DATE = "Date";
                public static final String CONDITIONS = "Conditions";
                public static final String ATTACHMENT_GROUP_ID = "AttachmentGroupID";
                public static final String RESULT_GROUP_ID = "ResultGroupID";
                public static final String TRAP = "Trap";
                public static final String TRAP_TYPE = "TrapType";
                public static final String TRAP_NIGHTS = "TrapNights";
                public static final String TRAP_OTHER = "TrapOther";
                public static final String STANDALONE = "Standalone";
                /**
                 * HabitatCat, Trap and TrapType are declared INTEGER, while TrapNights and
                 * TrapOther are TEXT.
                 */
                public static final String HABITAT_CAT = "HabitatCat";
                public static final String CREATE_DATE = Common.CREATE_DATE;
                public static final String DELETE_DATE = Common.DELETE_DATE;
                public static final String SYNC_DATE = Common.SYNC_DATE;
                public static final String UPDATE_DATE = Common.UPDATE_DATE;
            }
        }
        public static final class Record {
            public static final String NAME = "tblRecord";
            public static String getCreate() {
                // Sixteen slots. The bare NAME here is Record.NAME, the table name tblRecord,
                // while Columns.NAME is the column "Name", so those two arguments are not
                // interchangeable. SampleType and TrackID are INTEGER.
                return String.format(
                        "CREATE TABLE IF NOT EXISTS %s " +
                                "(%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "%s TEXT," +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT)",
                        NAME,
                        Columns.RECORD_ID,
                        Columns.NAME,
                        Columns.USER_ID,
                        Columns.SITE_ID,
                        Columns.SAMPLE_ID,
                        Columns.CONDITIONS,
                        Columns.DATE,
                        Columns.ATTACHMENT_GROUP_ID,
                        Columns.SAMPLE_GROUP_ID,
                        Columns.TRACK_ID,
                        Columns.SAMPLE_TYPE,
                        Columns.CREATE_DATE,
                        Columns.UPDATE_DATE,
                        Columns.DELETE_DATE,
                        Columns.SYNC_DATE
                );
            }
            public static final class Columns {
                public static final String RECORD_ID = Common.ID;
                /**
                 * Inside Columns this NAME hides Record.NAME, so a bare NAME means the column here
                 * and the table outside.
                 */
                public static final String NAME = "Name";
                public static final String USER_ID = "UserID";
                public static final String SITE_ID = "SiteID";
                public static final String SAMPLE_ID = "SampleID";
                public static final String CONDITIONS = "Conditions";
                public static final String DATE = "Date";
                public static final String ATTACHMENT_GROUP_ID = "AttachmentGroupID";
                public static final String SAMPLE_GROUP_ID = "SampleGroupID";
                public static final String TRACK_ID = "TrackID";
                public static final String SAMPLE_TYPE = "SampleType";
                public static final String CREATE_DATE = Common.CREATE_DATE;
                public static final String DELETE_DATE = Common.DELETE_DATE;
                public static final String SYNC_DATE = Common.SYNC_DATE;
                public static final String UPDATE_DATE = Common.UPDATE_DATE;
            }
        }
        public static final class Site {
            public static final String NAME = "tblSite";
            public static String getCreate() {
                // Thirteen slots. Zone and Fence are INTEGER and everything else is TEXT,
                // including the degree coordinates. The nearest-site query does arithmetic on
                // LatitudeDeg and LongitudeDeg, which SQLite performs after converting the text to
                // numbers. Unlike most tables, this one has no create, update, delete or sync
                // dates.
                return String.format(
                        "CREATE TABLE IF NOT EXISTS %s " +
                                "(%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "%s INTEGER," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s INTEGER)",
                        NAME,
                        Columns.SITE_ID,
                        Columns.ZONE,
                        Columns.SUB_DISTRICT,
                        Columns.SITE_NAME,
                        Columns.ANNUAL_HOURS,
                        Columns.EASTING,
                        Columns.NORTHING,
                        Columns.LATITUDE,
                        Columns.LONGITUDE,
                        Columns.LATITUDE_DEG,
                        Columns.LONGITUDE_DEG,
                        Columns.FENCE
                );
            }
            public static final class Columns {
                public static final String SITE_ID = Common.ID;
                /**
                 * Site selection compares this column with a bound string; INTEGER affinity makes
                 * SQLite convert a numeric string such as "3" before comparing.
                 */
                public static final String ZONE = "Zone";
                public static final String SUB_DISTRICT = "SubDistrict";
                public static final String SITE_NAME = "SiteName";
                public static final String ANNUAL_HOURS = "AnnualHours";
                public static final String EASTING = "Easting";
                public static final String NORTHING = "Northing";
                public static final String LATITUDE = "Latitude";
                public static final String LONGITUDE = "Longitude";
                /**
                 * The nearest-site ordering reads these two degree columns, not Latitude and
                 * Longitude.
                 */
                public static final String LATITUDE_DEG = "LatitudeDeg";
                public static final String LONGITUDE_DEG = "LongitudeDeg";
                public static final String FENCE = "Fence";
            }
        }

        public static final class Sync {
            public static final String NAME = "tblSync";
            public static String getCreate() {
                // Five slots; TypeID is TEXT here, whereas Attachment declares its TypeID INTEGER.
                return String.format(
                        "CREATE TABLE IF NOT EXISTS %s " +
                                "(%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT)",
                        NAME,
                        Columns.SYNC_ID,
                        Columns.TABLE_NAME,
                        Columns.DATE,
                        Columns.TYPE_ID
                );
            }
            public static final class Columns {
                public static final String SYNC_ID = Common.ID;
                public static final String TABLE_NAME = "TableName";
                public static final String DATE = "Date";
                public static final String TYPE_ID = "TypeID";
            }
        }

        public static final class SyncFile {
            public static final String NAME = "tblSyncFile";
            /**
             * Nine slots. Besides the TEXT key, FileSize, TransferedSize and Status are INTEGER,
             * and the paths and dates are TEXT.
             */
            public static String getCreate() {
                // Here _id is TEXT PRIMARY KEY and not an alias of the rowid. So the id in the URI
                // that BelvenoProvider.insert returns is the hidden rowid, not this _id value.
                // Lookups by numeric id URI filter on _id.
                return String.format(
                        "CREATE TABLE IF NOT EXISTS %s " +
                                "(%s TEXT PRIMARY KEY, " +
                                "%s TEXT," +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s INTEGER," +
                                "%s TEXT," +
                                "%s TEXT," +
                                "%s TEXT)",
                        NAME,
                        Columns.ID,
                        Columns.FILE_PATH,
                        Columns.FILE_SIZE,
                        Columns.TRANSFERED_SIZE,
                        Columns.STATUS,
                        Columns.CREATED_DATE,
                        Columns.SYNCED_DATE,
                        Columns.DELETED_DATE
                );
            }
            /**
             * Its dates are named CreatedDate, SyncedDate and DeletedDate, not borrowed from
             * Common, so renaming Common's names leaves them unchanged.
             */
            public static final class Columns {
                public static final String ID = Common.ID;
                public static final String FILE_PATH = "FilePath";
                public static final String FILE_SIZE = "FileSize";
                public static final String TRANSFERED_SIZE = "TransferedSize";
                public static final String STATUS = "Status";
                public static final String CREATED_DATE = "CreatedDate";
                public static final String SYNCED_DATE = "SyncedDate";
                public static final String DELETED_DATE = "DeletedDate";
            }
        }
    }

    /**
     * Column names shared by all tables. "_id" is the key column name that Android's CursorAdapter
     * requires, and it is the column BelvenoProvider filters on for id URIs.
     */
    public static final class Common {
        public static final String ID = "_id";
        /**
         * These names are spliced into the CREATE statements of every table that borrows them;
         * because those statements use IF NOT EXISTS, renaming one here affects only newly created
         * databases.
         */
        public static final String CREATE_DATE = "CreateDate";
        public static final String DELETE_DATE = "DeleteDate";
        public static final String UPDATE_DATE = "UpdateDate";
        public static final String SYNC_DATE = "SyncDate";
    }
}
