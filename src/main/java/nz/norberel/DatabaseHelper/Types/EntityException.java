package nz.norberel.DatabaseHelper.Types;

/**
 * Thrown when an entity's annotations cannot describe a table.
 */
public class EntityException extends RuntimeException {
    public EntityException(String message) {
        super(message);
    }
}
