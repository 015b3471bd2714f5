package nz.norberel.DatabaseHelper.Annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a column referencing the id of another SQLiteEntity table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SQLiteForeignKey {
    String ColumnName();
    String ForeignColumnName() default "#_tablename_ID";
}
