/*
 * Field annotation read at runtime that gives a column its required name and the parts of its
 * definition; every flag defaults to false and every string to empty, so only what is set changes
 * the column.
 */
package nz.norberel.DatabaseHelper.Annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nz.norberel.DatabaseHelper.Types.SQLiteType;

/**
 * Maps an entity field to a column, with its type, default and constraints.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SQLiteColumn {
    String ColumnName();
    SQLiteType ColumnType() default SQLiteType.DEFAULT;
    boolean HasDefaultValue() default false;
    String DefaultValue() default "";
    String Constraints() default "";
    boolean PrimaryKey() default false;
    boolean IntegerPrimaryKey() default false;
    boolean IntegerPrimaryKeyAutoIncrement() default false;
    boolean AutoIncrement() default false;
}
