/*
 * Tests a single character by wrapping it in a one-character string and passing it to
 * StringHelpers.isInteger.
 */
package nz.norberel.helpers;

public class CharHelpers {

    public static boolean isInteger(char character) {
        return StringHelpers.isInteger(new String(new char[] {character}));
    }

}
