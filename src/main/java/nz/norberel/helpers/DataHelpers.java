package nz.norberel.helpers;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class DataHelpers {

    /**
     * Builds the comma-separated body of a SQL IN list, without parentheses. The IntSafe variants
     * keep only integer text.
     */
    public static String createInClauseIntSafe(List<?> list) {
        return createInClause(true, list);
    }

    public static String createInClause(List<?> list) {
        return createInClause(false, list);
    }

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

        String in = StringHelpers.join(isIntSafeRequired ? intSafe(array) : toStrings(array), ",");
        return in;

    }

    /**
     * Each element is quoted after all single quotes are removed, and elements left blank are
     * dropped. Example: O'Brien becomes 'OBrien'.
     */
    public static String[] toStrings(Object...array) {
        String str;
        List<String> safe = new ArrayList<>();
        if(array != null) {
            for(Object element : array) {
                str = element.toString();
                if(str != null) {
                    str = str.replaceAll("'", "");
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
                if(in != null && in.trim().length() > 0) {
                    safe.add(in);
                }
            }
        }
        return safe.toArray(new String[] {});
    }

    /**
     * Returns "" for null or blank input. The array version drops such entries.
     */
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
                // A minus is kept only as the first kept character, and only when the trimmed
                // input is longer than one character. Examples: "a-12b" gives "-12" and "12-3"
                // gives "123".
                if(builder.length() == 0 && c == '-' && str.trim().length() > 1) {
                    builder.append(c);
                } else if(Character.isDigit(c)) {
                    builder.append(c);
                }
            }
            // An input with a minus but no digits, such as "-x", would otherwise leave a lone "-".
            if(builder.toString().trim().equals("-")) {
                return "";
            }
            return builder.toString();
        }
    }

    /**
     * Replaces any existing entry for key. A null value only removes it, and types not listed are
     * stored as their toString text.
     */
    public static ContentValues put(ContentValues contentValues, String key, Object value) {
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
                contentValues.put(key, value.toString());
            }
        }
        return contentValues;
    }

}
