/*
 * Field annotation kept at runtime for a primary key column whose name must be given;
 * AUTOINCREMENT stays off unless requested.
 */
package nz.norberel.DatabaseHelper.Annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a PRIMARY KEY column, optionally AUTOINCREMENT.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SQLitePrimaryKey {
    String ColumnName();
    boolean AutoIncrement() default false;
}
