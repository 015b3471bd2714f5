package nz.norberel.helpers;

import java.util.Collection;
import java.util.Iterator;

public class StringHelpers {
    public static boolean isNotNullOrWhitespace(String text){
        return !isNullOrWhitespace(text);
    }

    public static boolean isNullOrWhitespace(String text){
        // trim() strips every character up to ' ', so control characters also count as whitespace.
        return isNull(text) || text.trim().length() == 0;
    }

    public static boolean isNotNull(String text){
        return text != null;
    }

    public static boolean isNull(String text){
        return text == null;
    }

    public static boolean isNumeric(String str)
    {
        // null or blank strings are never a valid number
        if(isNullOrWhitespace(str))
            return false;
        // parse the string as a number
        Double number;
        try{
            // Double.valueOf trims and accepts "NaN", "Infinity", "1e5" and "2f", so these count
            // as numeric.
            number = Double.valueOf(str);
        }catch(NumberFormatException e){
            return false;
        }
        // if we have a number, this string is numeric
        return (number != null);
    }

    public static boolean isInteger(String str)
    {
        // null or blank strings are never a valid number
        if(isNullOrWhitespace(str))
            return false;
        // parse the string as a number
        Integer number;
        try{
            // Integer.valueOf doesn't trim, so " 12" is false, as is anything outside int range,
            // e.g. "2147483648".
            number = Integer.valueOf(str);
        }catch(NumberFormatException e){
            return false;
        }
        // if we have a number, this string is numeric
        return (number != null);
    }

    public static boolean isLong(String str)
    {
        // null or blank strings are never a valid number
        if(isNullOrWhitespace(str))
            return false;
        // parse the string as a number
        Long number;
        try{
            number = Long.valueOf(str);
        }catch(NumberFormatException e){
            return false;
        }
        // if we have a number, this string is numeric
        return (number != null);
    }

    /**
     * Blank elements are skipped with no separator, so {"a"," ","b"} with "," gives "a,b". A null
     * element throws.
     */
    public static String join(Object[] objects, String sep){
        StringBuilder result = new StringBuilder();
        for(Object s:objects){
            String obj = s.toString();
            if(obj != null && obj.trim().length() != 0) {
                if(result.length() > 0) result.append(sep);
                result.append(s);
            }
        }
        return result.toString();
    }

    /**
     * Every element is kept, and null is written as "null".
     */
    public static String join(Collection<?> objects, String sep) {
        StringBuilder sb = new StringBuilder();
        Iterator<?> i = objects.iterator();
        while (i.hasNext()) {
            sb.append(i.next());
            if (!i.hasNext()) break;
            sb.append(sep);
        }
        return sb.toString();
    }

    /**
     * limit must be at least 4. For example, "abcdefghij" with limit 8 gives "abcd...".
     */
    public static String getLimitedString(String str, int limit)
    {
        // check if string exist or return nothing!
        if(str == null) return "";
        // check if string isn't over the limit
        if(str.trim().length() <= limit) return str.trim();
        // get substring to proper size to return string
        String temp = str.trim().substring(0, (limit - 4));
        // return string result
        return temp.trim() + "...";
    }
}
