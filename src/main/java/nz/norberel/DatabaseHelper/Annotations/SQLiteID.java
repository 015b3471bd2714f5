package nz.norberel.DatabaseHelper.Annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the INTEGER id column of an entity; "#_tablename_ID" stands for a name not given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SQLiteID {
    String ColumnName() default "#_tablename_ID";
    boolean PrimaryKey() default true;
    boolean AutoIncrement() default false;
}
