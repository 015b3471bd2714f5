/*
 * Static helpers that turn Java values into the text the database stores and back, build
 * comma-separated SQL IN lists, and fill ContentValues. Date conversions go to DbHelper and
 * integer checks go to StringHelpers. Every createInClause overload ends in the form that takes a
 * boolean and an array. That form cleans each element with intSafe or toStrings and joins what
 * remains with commas.
 */
package nz.norberel.DatabaseHelper;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nz.norberel.helpers.DbHelper;
import nz.norberel.helpers.StringHelpers;

/**
 * Conversions between Java values and the text the database stores, plus SQL IN list builders.
 * Dates are stored as "dd-MM-yyyy HH:mmZ" (the legacy DbHelper's format) and booleans as "1"/"0".
 */
public class DataHelpers {

    /**
     * Null, or text that does not match the stored date format, gives null.
     */
    public static Date convertDate(String date) {
        return DbHelper.ConvertDate(date);
    }

    public static String convertDate(Date date) {
        return DbHelper.ConvertDate(date);
    }

    public static String convertDate(Calendar calendar) {
        return DbHelper.ConvertDate(calendar);
    }

    public static String dateNow() {
        // Calendar.getInstance() gives the current time in the default time zone, written in the
        // stored date format.
        return convertDate(Calendar.getInstance());
    }

    public static String convertBoolean(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Only "1" is true; null and any other text are false.
     */
    public static boolean convertBoolean(String value) {
        return "1".equals(value);
    }

    public static boolean isInteger(String value) {
        return StringHelpers.isInteger(value);
    }

    public static String createInClauseIntSafe(List<?> list) {
        return createInClause(true, list);
    }

    public static String createInClause(List<?> list) {
        return createInClause(false, list);
    }

    /**
     * The list must not be null, because toArray is called on it directly.
     */
    public static String createInClause(boolean isIntSafeRequired, List<?> list) {
        return createInClause(isIntSafeRequired, list.toArray());
    }

    public static String createInClauseIntSafe(Object...array) {
        return createInClause(true, array);
    }

    public static String createInClause(Object...array) {
        return createInClause(false, array);
    }

    public static String createInClause(boolean isIntSafeRequired, Object...array) {

        // For example, the int-safe form of [5, "7b", null] joins to 5,7, and the plain form of
        // ["a", "O'Neil"] joins to 'a','ONeil'.
        return StringHelpers.join(isIntSafeRequired ? intSafe(array) : toStrings(array), ",");

    }

    public static String[] toStrings(Object...array) {
        String str;
        List<String> safe = new ArrayList<>();
        if(array != null) {
            for(Object element : array) {
                // Null elements are skipped instead of becoming the text null.
                str = element != null ? element.toString() : null;
                if(str != null) {
                    // Single quotes are removed, not escaped, so O'Neil becomes 'ONeil' once it is
                    // wrapped.
                    str = str.replaceAll("'", "");
                    // Values that are empty or only whitespace once the quotes are gone are left
                    // out.
                    if(str != null && str.trim().length() > 0) {
                        safe.add("'" + str + "'");
                    }
                }
            }
        }
        return safe.toArray(new String[] {});
    }

    public static String[] intSafe(Object...array) {
        String in;
        List<String> safe = new ArrayList<>();
        if(array != null) {
            for(Object element : array) {
                in = intSafe(element);
                // Elements that reduce to empty text, such as null or abc, are left out of the
                // result.
                if(in != null && in.trim().length() > 0) {
                    safe.add(in);
                }
            }
        }
        return safe.toArray(new String[] {});
    }

    public static String intSafe(Object element) {
        String str;
        if(element == null) {
            return "";
        }
        str = element.toString();
        if(str == null || str.trim().length() == 0) {
            return "";
        } else if (StringHelpers.isInteger(str)) {
            return str;
        } else {
            // Keep a leading minus sign and the digits only
            StringBuilder builder = new StringBuilder();
            char[] chars = str.toCharArray();
            for(char c : chars) {
                // A minus is kept only while nothing has been kept yet, so it has to come before
                // every digit. In 1-2 the minus is dropped and the result is 12, while x-5 gives
                // -5. The length test stops a lone minus from being appended.
                if(builder.length() == 0 && c == '-' && str.trim().length() > 1) {
                    builder.append(c);
                } else if(Character.isDigit(c)) {
                    builder.append(c);
                }
            }
            // A minus with no digits after it, as in -x, would otherwise give a bare minus, which
            // is not a number.
            if(builder.toString().trim().equals("-")) {
                return "";
            }
            return builder.toString();
        }
    }

    public static ContentValues put(ContentValues contentValues, String key, Object value) {
        // Removing the key first means a null value clears it instead of leaving an older value in
        // place.
        if(contentValues.containsKey(key)) {
            contentValues.remove(key);
        }
        if(value != null) {
            if (value instanceof String) {
                contentValues.put(key, (String) value);
            } else if (value instanceof Integer) {
                contentValues.put(key, (Integer) value);
            } else if (value instanceof Float) {
                contentValues.put(key, (Float) value);
            } else if (value instanceof Double) {
                contentValues.put(key, (Double) value);
            } else if (value instanceof Boolean) {
                contentValues.put(key, (Boolean) value);
            } else if (value instanceof Long) {
                contentValues.put(key, (Long) value);
            } else if (value instanceof Short) {
                contentValues.put(key, (Short) value);
            } else if (value instanceof byte[]) {
                contentValues.put(key, (byte[]) value);
            } else if (value instanceof Byte) {
                contentValues.put(key, (Byte) value);
            } else {
                // Any other type is stored as its toString() text, so a Date has to go through
                // convertDate first to match the stored format.
                contentValues.put(key, value.toString());
            }
        }
        // The same instance is returned so calls can be chained.
        return contentValues;
    }

}
