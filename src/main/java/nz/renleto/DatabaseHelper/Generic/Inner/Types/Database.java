package nz.renleto.DatabaseHelper.Generic.Inner.Types;

import android.content.ContentValues;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nz.norberel.DatabaseHelper.Annotations.SQLiteAutoIncrement;
import nz.norberel.DatabaseHelper.Annotations.SQLiteColumn;
import nz.norberel.DatabaseHelper.Annotations.SQLiteDatabase;
import nz.norberel.DatabaseHelper.Annotations.SQLiteForeignKey;
import nz.norberel.DatabaseHelper.Annotations.SQLiteID;
import nz.norberel.DatabaseHelper.Annotations.SQLiteIntegerPrimaryKey;
import nz.norberel.DatabaseHelper.Annotations.SQLitePrimaryKey;
import nz.norberel.DatabaseHelper.Annotations.SQLiteTable;
import nz.norberel.DatabaseHelper.DataHelpers;
import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.DatabaseHelper.Interfaces.OnDatabaseLoadedListener;
import nz.norberel.DatabaseHelper.Interfaces.OnSQLiteDeleteResultListener;
import nz.norberel.DatabaseHelper.Interfaces.OnSQLiteInsertResultListener;
import nz.norberel.DatabaseHelper.Interfaces.OnSQLiteUpdateResultListener;
import nz.norberel.DatabaseHelper.Types.DatabaseSchema;
import nz.norberel.DatabaseHelper.Types.EntityException;
import nz.norberel.DatabaseHelper.Types.SQLiteDeleteStatement;
import nz.norberel.DatabaseHelper.Types.SQLiteEntity;
import nz.norberel.DatabaseHelper.Types.SQLiteInsertStatement;
import nz.norberel.DatabaseHelper.Types.SQLiteType;
import nz.norberel.DatabaseHelper.Types.SQLiteUpdateStatement;

public abstract class Database {
	
	/**
	 * Each constructor sets this once, and every Entity's Insert, Update and Delete executes
	 * through the enclosing Database's helper.
	 */
	private DbHelper mDbHelper = null;
	
	/**
	 * Initialise the database from the entities declared inside this class.
	 */
	public Database(){
		
		// getDatabaseSchema runs from the base constructor, before any subclass field
		// initialisers. The schema therefore must come from class structure and annotations alone,
		// never from subclass state.
		mDbHelper = DbHelper.getInstance(getDatabaseSchema());
		
	}

	/**
	 * Initialise the database from the entities declared inside this class.
	 * @param listener the {@link OnDatabaseLoadedListener} listener.
	 */
	public Database(OnDatabaseLoadedListener listener){

		mDbHelper = DbHelper.getInstance(getDatabaseSchema(), listener);

	}

	public Database(boolean deleteDatabaseFile){

		mDbHelper = DbHelper.getInstance(getDatabaseSchema(), deleteDatabaseFile);

	}

	/**
	 * Initialise the database from the entities declared inside this class.
	 * @param deleteDatabaseFile flag passed on to the {@link DbHelper}.
	 * @param listener the {@link OnDatabaseLoadedListener} listener.
	 */
	public Database(boolean deleteDatabaseFile, OnDatabaseLoadedListener listener){

		mDbHelper = DbHelper.getInstance(getDatabaseSchema(), deleteDatabaseFile, listener);
		
	}

	// <editor-fold defaultstate="collapsed" desc="Override methods">
	
	/**
	 * Get the local database name, including the '.db' extension, this can be set by the SQLiteDatabase annotation.
	 * @return the name of the database.
	 */
	public String getDatabaseName(){
		
		Class<?> clazz = this.getClass();
		SQLiteDatabase database = clazz.getAnnotation(SQLiteDatabase.class);

		// The default is the fully qualified class name, so com.example.AppDb gives
		// com.example.AppDb.db.
		String name = clazz.getName() + ".db";// default name

		if(database != null) {
			name = database.DatabaseName();
		}

		// A blank DatabaseName falls back to "Database", not to the class name.
		if(name == null || name.trim().length() == 0) {
			name = "Database";// set a default name
		}

		// This is a case-insensitive substring test, so "Notes" becomes "Notes.db" while
		// "Notes.DB" and "a.dbx" stay as they are.
		if (!name.toLowerCase(Locale.ENGLISH).contains(".db")) {// Check the name contains the extension
			name += ".db";
		}

		return name;
	}
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Database Creation">
	
	/**
	 * Get a list of classes within this {@link Database} that extend {@link Entity}
	 * @return a list of {@link Class} objects that extend {@link Entity}
	 */
	private List<Class<? extends Entity>> getEntityClasses(){
		
		// getDeclaredClasses returns only member classes of the runtime class itself. Entities
		// declared in a parent Database class, or nested more deeply, are not picked up.
		Class<?>[] innerClasses = this.getClass().getDeclaredClasses();
		
		List<Class<? extends Entity>> classes = new ArrayList<Class<? extends Entity>>();
		
		Class<Entity> sqlClazz = Entity.class;
		
		int size = innerClasses.length;
		Class<?> instance;
		for(int i = 0; i < size; i++){
			
			instance = innerClasses[i];
			
			// Add the instance if it is an instance or subclass of the Class type specified.
			if(sqlClazz.isAssignableFrom(instance)){
				classes.add((Class<? extends Entity>) instance);
			}
			
		}// End of Inner class extraction.
		
		return classes;
		
	}// End of method 'getEntityClasses'
	
	private DatabaseSchema getDatabaseSchema(){
		
		List<Class<? extends Entity>> entities = getEntityClasses();
		
		List<String> scripts = new ArrayList<String>();
		
		for(Class<? extends Entity> clazz : entities){
			
			if (clazz != null) {
				
				// Any failure is only printed, and that entity's table is then left out of the
				// schema while the rest still load. This includes an EntityException from the
				// entity constructor, which arrives wrapped in InvocationTargetException.
				try {
					
					// Entity is an inner class, so its no-argument constructor takes the enclosing
					// Database as a hidden first parameter. This instance is passed for it on the
					// next line. An entity without a no-argument constructor is not found here.
					Constructor<? extends Entity> cons = clazz.getDeclaredConstructor(getClass());
					Entity entity = cons.newInstance(this);
					scripts.add(entity.getCreateScript());
					
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		DatabaseSchema schema = new DatabaseSchema();
		
		schema.OnCreateScripts = scripts.toArray(new String[]{});
		schema.Name = getDatabaseName();
		// The schema version is always 1 here.
		schema.Version = 1;
		
		
		return schema;
		
	}
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Inner class methods">
	
	/**
	 * Base class for the table entities declared inside a {@link Database}.
	 */
	public class Entity {
		
		protected Entity(){
			
			// Building the create script here makes every entity validate its annotations on
			// construction. Conflicting annotations or no columns throw EntityException before the
			// instance can be used. The result is discarded.
			getCreateScript();
			
		}
		
		// <editor-fold defaultstate="collapsed" desc="CRUD methods">
		
		/**
		 * Insert the value of this entity into the local database
		 *  through the {@link DbHelper}.
		 */
		public final SQLiteInsertStatement Insert(){
			
			return Insert(null);
			
		}
		
		/**
		 * Insert the value of this entity into the local database
		 *  through the {@link DbHelper}.
		 *  @param listener the result listener of the insert.
		 */
		public final SQLiteInsertStatement Insert(OnSQLiteInsertResultListener listener){
			
			SQLiteInsertStatement statement = new SQLiteInsertStatement();
			
			statement.setTable(getTableName());
			
			Values cv = getValues();
			
			// An entity whose mapped fields are all null is never handed to the DbHelper. The
			// caller gets back an unexecuted statement, and the listener is not attached.
			if(cv.isNull())
				return statement;// none of the fields were set therefore the statement is not executed.
			
			statement.setContentValues(cv.getContentValues());
			
			if(listener != null)
				statement.setOnResultListener(listener);
			
			return mDbHelper.Execute(statement);
			
		}// End of 'Insert' method
		
		/**
		 * Update the value of this entity in the local database
		 *  through the {@link DbHelper}.
		 */
		public final SQLiteUpdateStatement Update(){
			
			return Update(null);
			
		}
		
		/**
		 * Update the value of this entity in the local database
		 *  through the {@link DbHelper}.
		 *  @param listener the result listener of the update.
		 */
		public final SQLiteUpdateStatement Update(OnSQLiteUpdateResultListener listener){
			
			SQLiteUpdateStatement statement = new SQLiteUpdateStatement();
			
			statement.setTable(getTableName());
			
			Values value = getValues();
			
			// Update runs only when some field is non-null, a where clause exists and a
			// non-autoincrement column has a value. Otherwise the unexecuted statement is
			// returned.
			if(value.isNull())
				return statement;// none of the values were set therefore cancel the update statement
			
			if(!value.isUpdatable())
				return statement;// cancel update statement
			
			// The where text is passed as built. The key-based clause from Values already starts
			// with " WHERE ", while an overriding getWhereClause supplies its own text.
			statement.setArguments(value.getWhereClause().getArguments());
			statement.setWhereClause(value.getWhereClause().getWhere());
			statement.setContentValues(value.getUpdateContentValues());
			
			if(listener != null)
				statement.setOnResultListener(listener);
			
			return mDbHelper.Execute(statement);
			
		}// End of 'Update' method
		
		/**
		 * Delete the value of this entity from the local database
		 *  through the {@link DbHelper}.
		 */
		public final SQLiteDeleteStatement Delete(){
			return Delete(null);
		}
		
		/**
		 * Delete the value of this entity from the local database
		 *  through the {@link DbHelper}.
		 *  @param listener the result listener of the delete.
		 */
		public final SQLiteDeleteStatement Delete(OnSQLiteDeleteResultListener listener){
			
			SQLiteDeleteStatement statement = new SQLiteDeleteStatement();
			
			statement.setTable(getTableName());
			
			Values value = getValues();
			
			// Delete does not check isNull and needs only a where clause. An entity with no values
			// still deletes through a key column matched with IS NULL, or through an overridden
			// where clause.
			if(!value.isDeletable())
				return statement;// cancel delete statement
			
			statement.setWhereClause(value.getWhereClause().getWhere());
			statement.setArguments(value.getWhereClause().getArguments());
			
			if(listener != null)
				statement.setOnResultListener(listener);
			
			return mDbHelper.Execute(statement);
			
		}// End of 'Delete' method
		
		/**
		 * Get the values of this entity, collected in a {@link ContentValues} Collection.
		 */
		public Values getValues(){
			
			Object instance = getInstance();
			
			if(!instance.getClass().equals(getClass()))// Check the types match
				throw new EntityException("The instance given for the table \"" + getTableName() + "\" does not match the class given.");
			
			ContentValues values = new ContentValues();
			
			ColumnDefinition[] columnDefinitions = getColumnDefinitions();
			Object fieldValue;
			
			List<String> insertedColumns = new ArrayList<String>();
			boolean isNull = true;
			
			for(ColumnDefinition columnInfo : columnDefinitions){
				
				// Column names are deduplicated case-insensitively. The first field with a
				// non-null value for a name wins, and later fields with that name in any case are
				// skipped.
				if(!values.containsKey(columnInfo.ColumnName) && 
						!insertedColumns.contains(columnInfo.ColumnName.toLowerCase(Locale.ENGLISH))){// do not attempt to add an existing value.
					try {
						
						if((fieldValue = columnInfo.FieldType.get(instance)) == null)
							continue;// no value to add therefore skip.
						
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						continue;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						continue;
					}
					
					// Only INTEGER keeps a typed value, and every other base type is stored as the
					// value's string form.
					switch (columnInfo.ColumnType.getBaseSQLiteType()) {
						case TEXT:
							
							if(fieldValue instanceof String){
								values.put(columnInfo.ColumnName, (String)fieldValue);
								insertedColumns.add(columnInfo.ColumnName.toLowerCase(Locale.ENGLISH));
							} else {
								values.put(columnInfo.ColumnName, fieldValue.toString());
								insertedColumns.add(columnInfo.ColumnName.toLowerCase(Locale.ENGLISH));
							}
							
							break;
						case INTEGER:
							
							if(fieldValue instanceof Integer){
								values.put(columnInfo.ColumnName, (Integer)fieldValue);
								insertedColumns.add(columnInfo.ColumnName.toLowerCase(Locale.ENGLISH));
							} else if(fieldValue instanceof Long){
								values.put(columnInfo.ColumnName, (Long)fieldValue);
								insertedColumns.add(columnInfo.ColumnName.toLowerCase(Locale.ENGLISH));
							} else {
								
								// Any other value is kept as text only when
								// DataHelpers.isInteger accepts its string form. Otherwise the
								// column is dropped but still counted as set, so no later field
								// can fill it.
								if(DataHelpers.isInteger(fieldValue.toString())){
									values.put(columnInfo.ColumnName, fieldValue.toString());
								}
								
								insertedColumns.add(columnInfo.ColumnName.toLowerCase(Locale.ENGLISH));
								
							}
							
							break;
						case REAL:
							
							if(fieldValue instanceof String){
								values.put(columnInfo.ColumnName, (String)fieldValue);
								insertedColumns.add(columnInfo.ColumnName.toLowerCase(Locale.ENGLISH));
							} else {
								values.put(columnInfo.ColumnName, fieldValue.toString());
								insertedColumns.add(columnInfo.ColumnName.toLowerCase(Locale.ENGLISH));
							}
							
							break;
						case BLOB:
							
							if(fieldValue instanceof String){
								values.put(columnInfo.ColumnName, (String)fieldValue);
								insertedColumns.add(columnInfo.ColumnName.toLowerCase(Locale.ENGLISH));
							} else {
								values.put(columnInfo.ColumnName, fieldValue.toString());
								insertedColumns.add(columnInfo.ColumnName.toLowerCase(Locale.ENGLISH));
							}
							
							break;
						case NUMERIC:
							
							if(fieldValue instanceof String){
								values.put(columnInfo.ColumnName, (String)fieldValue);
								insertedColumns.add(columnInfo.ColumnName.toLowerCase(Locale.ENGLISH));
							} else {
								values.put(columnInfo.ColumnName, fieldValue.toString());
								insertedColumns.add(columnInfo.ColumnName.toLowerCase(Locale.ENGLISH));
							}
							
							break;
						case DEFAULT:
							values.put(columnInfo.ColumnName, fieldValue.toString());
							insertedColumns.add(columnInfo.ColumnName.toLowerCase(Locale.ENGLISH));
							break;
						default:
							break;
					}
					
					// This is set for any non-null field, even one the switch dropped, so isNull
					// means every mapped field was null.
					isNull = false;
					
				}// End of null check
			}// End of Field(s) Loop
			
			return new Values(instance, values, isNull, columnDefinitions, getWhereClause());
			
		}// End of 'getValues' method
		
		// </editor-fold>
		
		// <editor-fold defaultstate="collapsed" desc="Helper methods">
		
		/**
		 * Get the create script for the entity table.
		 * @return the create script
		 */
		private String getCreateScript(){
			
			
			String tablename = getTableName();
			
			Field[] fieldInfo = getFieldInfo();
			
			StringBuilder columnDef = new StringBuilder();
			StringBuilder columnTableEnd = new StringBuilder();
			StringBuilder columnString;
			
			ColumnDefinition columnInfo;
			
			for(Field field : fieldInfo){
				
				columnInfo = getColumnDefinition(field);
				
				if(columnInfo == null)
					continue;
				
				columnString = new StringBuilder();
				
				columnString.append(columnInfo.ColumnName);
				columnString.append(" ");
				
				if(columnInfo.ColumnType == null || columnInfo.ColumnType.equals(SQLiteType.DEFAULT)){
					columnString.append("TEXT");
				} else {
					columnString.append(columnInfo.ColumnType.toString());
				}
				
				columnString.append(" ");
				columnString.append(columnInfo.ColumnConstraints);
				
				// Default values
				if(columnInfo.DefaultValue != null && 
						!columnInfo.ColumnConstraints.toUpperCase(Locale.ENGLISH).contains("DEFAULT(")){
					
					if(columnInfo.ColumnType != null && columnInfo.ColumnType.equals(SQLiteType.INTEGER)){
						
						if(columnInfo.DefaultValue != null && columnInfo.DefaultValue.length() > 0){
							
							columnString.append(" DEFAULT(");
							
							// A leading '-' and the digit characters survive. For example,
							// "-1,000" becomes DEFAULT(-1000).
							if(columnInfo.DefaultValue.startsWith("-"))
								columnString.append("-");
							for(char c : columnInfo.DefaultValue.toCharArray()){
								
								try {
									
									columnString.append(Integer.parseInt(String.valueOf(c)));
									
								} catch (NumberFormatException e) {
									continue;
								}
								
							}// End of characters loop
							
							columnString.append(")");
							
						}
						
					} else if(columnInfo.ColumnType != null && (
							columnInfo.ColumnType.equals(SQLiteType.NUMERIC) ||
									columnInfo.ColumnType.equals(SQLiteType.REAL))){
						
						if(columnInfo.DefaultValue != null && columnInfo.DefaultValue.length() > 0){
							
							StringBuilder sb = new StringBuilder();
							
							// Keeps the digits and only the first '.', so "1.2.3x" gives "1.23".
							for(char c : columnInfo.DefaultValue.toCharArray()){
								
								if(c == '.'){
									if(!sb.toString().contains(".")){
										sb.append(".");
									}
								} else {
									
									try {
										
										sb.append(Integer.parseInt(String.valueOf(c)));
										
									} catch (NumberFormatException e) {
										continue;
									}
									
								}
								
							}// end of characters loop
							
							String num =  sb.toString();
							
							if(num.length() > 0 && !num.equals(".")){

								if(num.toCharArray()[num.length() - 1] == '.'){
									num += "0";
								}
								
								if(num.toCharArray()[0] == '.'){
									num = "0" + num;
								}
								
								columnString.append(" DEFAULT(");
								columnString.append(num);
								columnString.append(")");
								
							}	
							
						}// End of default checks
						
					} else {
						// All other types take DefaultValue verbatim inside single quotes.
						columnString.append(" DEFAULT('" + columnInfo.DefaultValue + "')");
					}
					
				}
				
				// Table-level clauses such as FOREIGN KEY are collected separately and appended
				// after every column, since SQLite requires column definitions before table
				// constraints.
				if(columnInfo.AppendToEndOfTableDef != null){
					if(columnTableEnd.length() > 0)
						columnTableEnd.append(", ");
					columnTableEnd.append(replaceFieldName(field, columnInfo.AppendToEndOfTableDef));
				}
				
				if(columnString.length() > 0){
					if(columnDef.length() > 0)
						columnDef.append(", ");
					// #_fieldname in the column text becomes the Java field name, as
					// getColumnDefinition already did for the column's name.
					columnDef.append(replaceFieldName(field, columnString.toString()));
				}
				
				
			}// End of columns info loop.
			
			if(columnDef.length() == 0)
				throw new EntityException("No columns found for " + tablename + ", please implement at least one column");
			
			// #_classname becomes the binary class name of the entity, for example
			// com.example.AppDb$Note.
			while(tablename.contains("#_classname")){
				tablename = tablename.replace("#_classname", getClass().getName());
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(tablename).append("(")
			.append(columnDef.toString()).append(columnTableEnd.length() == 0 ? "" : ", " + columnTableEnd.toString()).append(")");
			String script = sb.toString();
			
			// #_tablename anywhere in the column or table-end text becomes the resolved table
			// name, as in a self-referencing REFERENCES #_tablename(_id).
			while (script.contains("#_tablename")) {
				script = script.replace("#_tablename", tablename);
			}
			
			// Appended constraints start with a space, so doubled spaces are collapsed here. This
			// also applies inside quoted default values.
			return singleSpaces(script);
			
		}// End of 'getCreateScript' method
		
		// <editor-fold defaultstate="collapsed" desc="Column methods">
		
		private class ColumnDefinition {
			
			public Field FieldType = null;
			
			public String ColumnName = null;
			
			public SQLiteType ColumnType = SQLiteType.DEFAULT;
			
			public String DefaultValue = null;
			
			public String ColumnConstraints = null;
			
			public String AppendToEndOfTableDef = null;
			
			/**
			 * Matches "autoincrement" in any case as a substring. Such columns join the where
			 * clause and are never written by Update.
			 */
			public boolean IsIncremental(){
				
				return (ColumnConstraints != null && 
						ColumnConstraints.
						toLowerCase(Locale.ENGLISH).
						contains("AUTOINCREMENT".toLowerCase(Locale.ENGLISH)));
				
			}
			
			/**
			 * Matches "primary key" in any case as a substring, and these columns form the
			 * key-based where clause.
			 */
			public boolean IsPrimaryKey(){
				
				return (ColumnConstraints != null && 
						ColumnConstraints.
						toLowerCase(Locale.ENGLISH).
						contains("PRIMARY KEY".toLowerCase(Locale.ENGLISH)));
				
			}
			
		}	// End of 'ColumnDefinition' class
		
		private ColumnDefinition[] getColumnDefinitions(){
			
			Field[] fieldInfo = getFieldInfo();
			
			List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
			
			ColumnDefinition columnInfo;

			for(Field field : fieldInfo){
				
				columnInfo = getColumnDefinition(field);
				
				if(columnInfo != null)
					columns.add(columnInfo);
				
			}
			
			return columns.toArray(new ColumnDefinition[]{});
			
		}// End of 'getColumnDefinitions' method
		
		/**
		 * Returns null for a field carrying none of the six column annotations. A name from
		 * SQLiteColumn takes precedence, and the other annotations only supply a name when none is
		 * set yet.
		 */
		private ColumnDefinition getColumnDefinition(Field field){
			
			SQLiteColumn attribute = field.getAnnotation(SQLiteColumn.class);
			SQLiteIntegerPrimaryKey integerPrimaryKey = field.getAnnotation(SQLiteIntegerPrimaryKey.class);
			SQLitePrimaryKey primaryKey = field.getAnnotation(SQLitePrimaryKey.class);
			SQLiteForeignKey foreignKey = field.getAnnotation(SQLiteForeignKey.class);
			SQLiteID sqliteID = field.getAnnotation(SQLiteID.class);
			SQLiteAutoIncrement autoIncrement = field.getAnnotation(SQLiteAutoIncrement.class);

			if(attribute == null && integerPrimaryKey == null && primaryKey == null && foreignKey == null
					&& sqliteID == null && autoIncrement == null)
				return null;// no columnary information
			
			ColumnDefinition columnInfo  = new ColumnDefinition();

			columnInfo.FieldType = field; // all instance have a field type.
			field.setAccessible(true); // a private column field is read too
			
			if(attribute != null){// default column
				
				columnInfo.ColumnName = attribute.ColumnName();
				
				columnInfo.ColumnType = attribute.ColumnType();
				
				if(attribute.HasDefaultValue())
					columnInfo.DefaultValue = attribute.DefaultValue();
				
				columnInfo.ColumnConstraints = attribute.Constraints();
				
				// IntegerPrimaryKey allows only an INTEGER or DEFAULT type and forces INTEGER.
				// PRIMARY KEY is appended only when the constraints do not already contain it.
				if(attribute.IntegerPrimaryKey()){
					
					if(!columnInfo.ColumnType.equals(SQLiteType.DEFAULT) && 
							!columnInfo.ColumnType.equals(SQLiteType.INTEGER))
						throw new EntityException("SQLiteColumn.IntegerPrimaryKey is set to true but the SQLiteColumn.ColumnType " +
								"is not set to SQLiteType.INTEGER or SQLiteType.DEFAULT");
						
					columnInfo.ColumnType = SQLiteType.INTEGER;
					
					if(!columnInfo.ColumnConstraints.toUpperCase(Locale.ENGLISH).contains("PRIMARY KEY"))
						columnInfo.ColumnConstraints += " PRIMARY KEY";
					
				}
				
				if(attribute.IntegerPrimaryKeyAutoIncrement()){
					
					if(!columnInfo.ColumnType.equals(SQLiteType.DEFAULT) && 
							!columnInfo.ColumnType.equals(SQLiteType.INTEGER))
						throw new EntityException("SQLiteColumn.IntegerPrimaryKey is set to true but the SQLiteColumn.ColumnType " +
								"is not set to SQLiteType.INTEGER or SQLiteType.DEFAULT");
							
					columnInfo.ColumnType = SQLiteType.INTEGER;
					
					if(!columnInfo.ColumnConstraints.toUpperCase(Locale.ENGLISH).contains("PRIMARY KEY"))
						columnInfo.ColumnConstraints += " PRIMARY KEY";
					
					if(!columnInfo.ColumnConstraints.toUpperCase(Locale.ENGLISH).contains("AUTOINCREMENT"))
						columnInfo.ColumnConstraints += " AUTOINCREMENT";
					
				}
				
				if(attribute.PrimaryKey()){
					if(!columnInfo.ColumnConstraints.toUpperCase(Locale.ENGLISH).contains("PRIMARY KEY"))
						columnInfo.ColumnConstraints += " PRIMARY KEY";
				}
				
				if(attribute.AutoIncrement()){
					if(!columnInfo.ColumnConstraints.toUpperCase(Locale.ENGLISH).contains("AUTOINCREMENT"))
						columnInfo.ColumnConstraints += " AUTOINCREMENT";
				}
				
			}

			// A foreign key column cannot also be a key or autoincrement column, and each such
			// conflict throws.
			if(foreignKey != null){
				
				if(integerPrimaryKey != null)
					throw new EntityException("SQLiteForeignKey cannot be present with SQLitePrimaryKey");
				
				if(sqliteID != null)
					throw new EntityException("SQLiteForeignKey cannot be present with SQLiteID");
				
				if(autoIncrement != null)
					throw new EntityException("SQLiteForeignKey cannot be present with SQLiteAutoIncrement");
				
				if(attribute != null){
					
					if(attribute.AutoIncrement())
						throw new EntityException("SQLiteForeignKey cannot be present with SQLiteColumn.AutoIncrement");
					if(attribute.IntegerPrimaryKey())
						throw new EntityException("SQLiteForeignKey cannot be present with SQLiteColumn.IntegerPrimaryKey");
					if(attribute.PrimaryKey())
						throw new EntityException("SQLiteForeignKey cannot be present with SQLiteColumn.PrimaryKey");
					if(attribute.IntegerPrimaryKeyAutoIncrement())
						throw new EntityException("SQLiteForeignKey cannot be present with SQLiteColumn.IntegerPrimaryKeyAutoIncrement");
					if(columnInfo.ColumnConstraints.toUpperCase(Locale.ENGLISH).contains("PRIMARY KEY"))
						throw new EntityException("SQLiteForeignKey cannot be present when SQLiteColumn.Constraints contains 'PRIMARY KEY'");
					if(columnInfo.ColumnConstraints.toUpperCase(Locale.ENGLISH).contains("AUTOINCREMENT"))
						throw new EntityException("SQLiteForeignKey cannot be present when SQLiteColumn.Constraints contains 'AUTOINCREMENT'");
					
				}

				String foreignKeyColumn = null;
				Class<?> clazz = field.getType();
				
				if(clazz.getSuperclass() == null)
					throw new EntityException("SQLiteForeignKey can only be used with a class extending SQLiteEntity!");
				
				Class<?> superClass;
				
				// This walks up until clazz is the class that extends SQLiteEntity directly, and
				// the referenced table comes from that class. For a field of type B, where B
				// extends A extends SQLiteEntity, A's SQLiteTable or name is used.
				while(clazz.getSuperclass() != null){
					
					superClass = clazz.getSuperclass();
					
					if(superClass != null && superClass.equals(SQLiteEntity.class))
						break;
					
					clazz = superClass;
					
				}
				
				if(clazz.getSuperclass() == null ||  !clazz.getSuperclass().equals(SQLiteEntity.class))
					throw new EntityException("SQLiteForeignKey can only be used with a class extending SQLiteEntity!");
				
				SQLiteTable sqliteTable = clazz.getAnnotation(SQLiteTable.class);
										
				// Without SQLiteTable the simple class name is used, as getTableName does.
				String foreignKeyTable = sqliteTable != null ? sqliteTable.TableName() : clazz.getSimpleName();
				
				if(foreignKey.ForeignColumnName().equals("#_tablename_ID")){

					/*
					 * Look for a column which has the SQLiteID annotation which does not have the
					 * default value('#_tablename_ID')
					 */
					Field[] fields = clazz.getFields();
					
					for(Field fieldInfo : fields){
						
						sqliteID = fieldInfo.getAnnotation(SQLiteID.class);
						
						integerPrimaryKey = fieldInfo.getAnnotation(SQLiteIntegerPrimaryKey.class);
						
						attribute = fieldInfo.getAnnotation(SQLiteColumn.class);
						
						// The first public SQLiteID whose name is not the placeholder becomes the
						// referenced column.
						if(sqliteID != null && !sqliteID.ColumnName().equals("#_tablename_ID")){
							
							foreignKeyColumn = sqliteID.ColumnName();
							break;
							
						}
						
					}
					
					if(foreignKeyColumn == null){
						
						// go looking for the column with ID properties set up.
						Field[] pkfields = clazz.getFields();
						
						for(Field fieldInfo : pkfields){
							
							sqliteID = fieldInfo.getAnnotation(SQLiteID.class);
							
							integerPrimaryKey = fieldInfo.getAnnotation(SQLiteIntegerPrimaryKey.class);
							
							attribute = fieldInfo.getAnnotation(SQLiteColumn.class);
							
							if(sqliteID != null && foreignKeyColumn == null){
								
								foreignKeyColumn = sqliteID.ColumnName().replace("#_tablename", foreignKeyTable);
								break;
								
							} else if(integerPrimaryKey != null && foreignKeyColumn == null){
								
								foreignKeyColumn = integerPrimaryKey.ColumnName();
								break;
								
							} else if(attribute != null && (
									attribute.IntegerPrimaryKey() || 
									attribute.IntegerPrimaryKeyAutoIncrement() || 
									attribute.PrimaryKey() || 
									attribute.Constraints().toUpperCase(Locale.ENGLISH).contains("PRIMARY KEY"))){
								
								foreignKeyColumn = attribute.ColumnName();
								break;
								
							} 
							
						}// end of attribute loop
						
					}// end of attribute checks
					
					if(foreignKeyColumn == null){// check if the column was ever found.
						throw new EntityException("No ID column can be found for the table '" +  foreignKeyTable + "'");
					}
					
				} else {// use the given key eg 'foreignKey.ForeignColumnName()'.
					foreignKeyColumn = foreignKey.ForeignColumnName();
				}
				
				if(columnInfo.ColumnName == null && foreignKey.ColumnName() != null)
					columnInfo.ColumnName = foreignKey.ColumnName();
				
				// For example, owner_id referencing Owner's _id gives " FOREIGN KEY(owner_id)
				// REFERENCES Owner(_id)".
				columnInfo.AppendToEndOfTableDef = " FOREIGN KEY(" + columnInfo.ColumnName + ") REFERENCES " + 
						foreignKeyTable + "(" + foreignKeyColumn + ")";
				
			} else {// End of foreign key check
			
				if(integerPrimaryKey != null){
					
					if(columnInfo.ColumnName == null)
						columnInfo.ColumnName = integerPrimaryKey.ColumnName();
					
					if(attribute != null){
						
						if(!columnInfo.ColumnType.equals(SQLiteType.DEFAULT) && 
								!columnInfo.ColumnType.equals(SQLiteType.INTEGER))
							throw new EntityException("The column SQLiteIntegerPrimaryKey should have the base type " + 
									"SQLiteType.INTEGER");
						
					}
					
					columnInfo.ColumnType = SQLiteType.INTEGER;
					
					if(columnInfo.ColumnConstraints == null || columnInfo.ColumnConstraints.length() == 0){
						columnInfo.ColumnConstraints = " PRIMARY KEY";
					}else {
						
						if(!columnInfo.ColumnConstraints.toUpperCase(Locale.ENGLISH).contains("PRIMARY KEY"))
							columnInfo.ColumnConstraints += " PRIMARY KEY";
						
					}
					
					
				}
				
				if(sqliteID != null){
					
					if(columnInfo.ColumnName == null)
						columnInfo.ColumnName = sqliteID.ColumnName();
					
					if(attribute != null){
						
						if(!columnInfo.ColumnType.equals(SQLiteType.DEFAULT) && 
								!columnInfo.ColumnType.equals(SQLiteType.INTEGER))
							throw new EntityException("The column SQLiteID should have the base type SQLiteType.INTEGER");
						
					}
					
					// SQLiteID always makes the column INTEGER, and throws if SQLiteColumn asked
					// for another type.
					columnInfo.ColumnType = SQLiteType.INTEGER;
					
					if(columnInfo.ColumnConstraints == null || columnInfo.ColumnConstraints.length() == 0){
						
						columnInfo.ColumnConstraints = "";
						
						if(sqliteID.PrimaryKey())
							columnInfo.ColumnConstraints += " PRIMARY KEY";
						if(sqliteID.AutoIncrement())
							columnInfo.ColumnConstraints += " AUTOINCREMENT";
						
					} else {
						
						if(sqliteID.PrimaryKey() && !columnInfo.ColumnConstraints.toUpperCase(Locale.ENGLISH).contains("PRIMARY KEY"))
							columnInfo.ColumnConstraints += " PRIMARY KEY";
						
						if(sqliteID.AutoIncrement() && !columnInfo.ColumnConstraints.toUpperCase(Locale.ENGLISH).contains("AUTOINCREMENT"))
							columnInfo.ColumnConstraints += " AUTOINCREMENT";
						
					}
					
				}
				
				if(primaryKey != null){
					
					if(columnInfo.ColumnName == null)
						columnInfo.ColumnName = primaryKey.ColumnName();
					
					if(columnInfo.ColumnConstraints == null || columnInfo.ColumnConstraints.length() == 0){
						columnInfo.ColumnConstraints = "";
					}
					
					if(!columnInfo.ColumnConstraints.toUpperCase(Locale.ENGLISH).contains("PRIMARY KEY"))
						columnInfo.ColumnConstraints += " PRIMARY KEY";
					
					if(primaryKey.AutoIncrement() && !columnInfo.ColumnConstraints.toUpperCase(Locale.ENGLISH).contains("AUTOINCREMENT"))
						columnInfo.ColumnConstraints += " AUTOINCREMENT";
					
				}
				
				// SQLiteAutoIncrement names the column after the field unless another annotation
				// gave a name. SQLite allows AUTOINCREMENT only on an INTEGER PRIMARY KEY.
				if(autoIncrement != null){
					
					if(columnInfo.ColumnName == null)
						columnInfo.ColumnName = "#_fieldname";
					
					if(columnInfo.ColumnType.equals(SQLiteType.DEFAULT))
						columnInfo.ColumnType = SQLiteType.INTEGER;
					
					if(columnInfo.ColumnConstraints == null)
						columnInfo.ColumnConstraints = "";
					
					if(!columnInfo.ColumnConstraints.toUpperCase(Locale.ENGLISH).contains("PRIMARY KEY"))
						columnInfo.ColumnConstraints += " PRIMARY KEY";
					
					if(!columnInfo.ColumnConstraints.toUpperCase(Locale.ENGLISH).contains("AUTOINCREMENT"))
						columnInfo.ColumnConstraints += " AUTOINCREMENT";
					
				}
				
			}// End of primary key checks
			
			// #_tablename and #_fieldname in the name are resolved once here, so the create
			// script, the values and the where clause all use the real column name.
			if(columnInfo.ColumnName != null)
				columnInfo.ColumnName = replaceFieldName(field, columnInfo.ColumnName.replace("#_tablename", getTableName()));
			
			return columnInfo;
			
		}
		
		// </editor-fold>
		
		private SQLiteTable getTable(){
			
			return this.getClass().getAnnotation(SQLiteTable.class);
			
		}
		
		/**
		 * Without SQLiteTable the simple class name is the table name, for example Note for
		 * AppDb.Note.
		 */
		private String getTableName(){
			
			SQLiteTable table = getTable();
			
			if(table == null)// Use the simple name of the object
				return getClass().getSimpleName();
			
			return table.TableName();
			
		}
		
		private Field[] getFieldInfo(){
			// Only fields declared on the concrete entity class count, so inherited fields are not
			// columns. The array has no guaranteed order, so column order in the create script may
			// differ from source order.
			return getClass().getDeclaredFields();
		}
		
		private Object getInstance(){
			return this;
		}
		
		/**
		 * Override this to supply a custom where clause for Update and Delete. Returning null
		 * builds one from the primary key and autoincrement columns.
		 */
		public WhereClause getWhereClause(){
			return null;
		}
		
		/**
		 * the values of a entity
		 */
		private class Values {
			
			private ContentValues mValues;
			private ContentValues mUpdateValues;
			private boolean mIsNull;
			private ColumnDefinition[] mColumns;
			private WhereClause mWhereClause;
			
			/**
			 * @param instance the entity the values were read from.
			 * @param values the new values to be set.
			 * @param isNull whether none of the values were set.
			 * @param columnDef the column definitions of the class.
			 * @param whereClause the where clause of the entity, or null to build one from the key columns.
			 */
			public Values(Object instance, ContentValues values, boolean isNull, ColumnDefinition[] columnDef,
					WhereClause whereClause){
				
				// These fields are assigned before the early return, so a supplied where clause
				// still leaves the values and columns usable.
				mValues = values;
				mIsNull = isNull;
				mColumns = columnDef;

				if(whereClause != null) {
					mWhereClause = whereClause;
					return;
				}
				
				List<ColumnDefinition> definitions = new ArrayList<Database.Entity.ColumnDefinition>();
				// Attempt to add the primary key field(s)
				
				for(ColumnDefinition definition : columnDef){
					
					if ((definition.IsIncremental()) || (definition.IsPrimaryKey())) {
						definitions.add(definition);
					}
					
				}
				
				// With no key columns and no custom clause the where clause stays null, which
				// blocks both Update and Delete.
				if (definitions.size() == 0)
					return;// no columns that are updatable.
				
				StringBuilder builder = new StringBuilder();
				List<String> args = new ArrayList<String>();
				boolean useNULL = false;
				String valueStr;
				
				for(ColumnDefinition definition : definitions){
					
					// A key column without a value is matched with IS NULL. For example, one key
					// _id set to 5 gives " WHERE _id=?" with args {"5"}, and left unset gives "
					// WHERE _id IS NULL ".
					useNULL = true;
					
					if(values.containsKey(definition.ColumnName)){
						if((valueStr = values.getAsString(definition.ColumnName)) != null){
							args.add(valueStr);
							useNULL = false;
						}
					}
					
					if(builder.length() == 0){
						
						if (useNULL) {
							builder.append(" WHERE " + definition.ColumnName + " IS NULL ");
						} else {
							builder.append(" WHERE " + definition.ColumnName + "=?");
						}
						
					} else {
						
						if (useNULL) {
							builder.append(" AND " + definition.ColumnName + " IS NULL ");
						} else {
							builder.append(" AND " + definition.ColumnName + "=?");
						}
						
					}
					
				}// End of set search criteria
				
				mWhereClause = new WhereClause(builder.toString(), args.toArray(new String[]{}));
				
			}// End of constructor
			
			/**
			 * Is this item deletable? (Has all the key value(s), can get the where clause!)
			 * @return whether this object can be removed from the local database.
			 */
			public boolean isDeletable(){
				return (mWhereClause != null);
			}
			
			/**
			 * Is this item updatable? (Has all the key value(s), can get the where clause!)
			 * @return whether this object can be updated in the local database.
			 */
			public boolean isUpdatable(){
				
				return(mWhereClause != null && getUpdateContentValues() != null);
				
			}
			
			/**
			 * Get the key field value(s)
			 * @return the where clause matching this entity, or null.
			 */
			public WhereClause getWhereClause(){
				
				return mWhereClause;
				
			}
			
			/**
			 * Get the new content value(s) of this entity object, these values are intended
			 * to be used to insert to the local database.
			 * @return the new content value(s).
			 */
			public ContentValues getContentValues(){
				
				return mValues;
				
			}// End of 'getContentValues' method
			
			/**
			 * Get the content value(s) for the updating of a local entity.
			 * @return the values to update, or null if there is nothing to update.
			 */
			public ContentValues getUpdateContentValues(){
				
				// The update set is computed once and cached, so isUpdatable and Update share it.
				if(mUpdateValues != null)
					return mUpdateValues;
				
				ContentValues updateValues = new ContentValues();
				
				for (ColumnDefinition def : mColumns) {
					
					// Autoincrement columns are never rewritten, while other key columns are
					// written back with their current value.
					if(def.IsIncremental())
						continue;// cannot change the incremental value.
					
					if(!mValues.containsKey(def.ColumnName))
						continue;// no value to add to the object to be updated with.
					
					// the value for this column name.
					updateValues = put(updateValues, def.ColumnName, mValues.get(def.ColumnName));
					
				}// End of ColumnDefinition loop.
				
				// An empty set returns null, which makes isUpdatable false.
				if(updateValues.size() == 0)
					return null;// cannot perform update.
				
				mUpdateValues = updateValues;
				
				return mUpdateValues;
				
			}// End of 'getUpdateContentValues' method
			
			private ContentValues put(ContentValues values, String key, Object value){
				
				if(value == null)
					values.put(key, (String)null);
				else if(value instanceof Integer)
					values.put(key, (Integer)value);
				else if(value instanceof Float)
					values.put(key, (Float)value);
				else if(value instanceof String)
					values.put(key, (String)value);
				else if(value instanceof Byte)
					values.put(key, (Byte)value);
				else if(value instanceof byte[])
					values.put(key, (byte[])value);
				else if(value instanceof Long)
					values.put(key, (Long)value);
				else if(value instanceof Short)
					values.put(key, (Short)value);
				else if(value instanceof Boolean)
					values.put(key, (Boolean)value);
				else 
					// fall back to the string form of the value
					values.put(key, value.toString());
				
				return values;
				
			}// End of 'put' method
			
			/**
			 * is this the null value.
			 * @return whether none of the values were set.
			 */
			public boolean isNull(){
				
				return mIsNull;
				
			}
			
			public ColumnDefinition[] getColumnDefinitions(){
				return mColumns;
			}
			
		}// End of inner entity 'Values' class
		
		// </editor-fold>
		
	}// End of methods 'Entity'
	
	// </editor-fold>
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//																																//
	// 																Static Helpers																//
	//																																//
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// <editor-fold defaultstate="collapsed" desc="Static Helpers">
	
	private static String singleSpaces(String s){
		
		// replace is not recursive: three spaces become two after one pass and one after the next,
		// hence the loop.
		s = s.trim();
		
		while(s.contains("  "))
			s = s.replace("  ", " ");
		
		return s;
		
	}// End of 'singleSpaces' method
	
	/**
	 * Replace the string #_fieldname with the name of the field given, all occurrences
	 * will be replaced.
	 * @param field the field whose name is inserted.
	 * @param fieldName the string to replace in.
	 * @return the given string with the field name where the #_fieldname occurred.
	 */
	private static String replaceFieldName(Field field, String fieldName){
		
		while (fieldName.contains("#_fieldname")) {
			fieldName = fieldName.replace("#_fieldname", field.getName());
		}
		
		return fieldName;
		
	}// End of 'replaceFieldName' method
	
	// </editor-fold>
}
