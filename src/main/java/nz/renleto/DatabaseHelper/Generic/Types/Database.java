/*
 * Declares an empty public class with no fields or methods.
 */
package nz.renleto.DatabaseHelper.Generic.Types;

public class Database {
}
