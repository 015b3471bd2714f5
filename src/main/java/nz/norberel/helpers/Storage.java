/*
 * Declares no members of its own, relying entirely on BaseStorage.
 */
package nz.norberel.helpers;

public class Storage extends BaseStorage{

}
