/*
 * Maps stored condition codes to enum constants; getFromID searches every constant by its code,
 * while getAll offers only Poor, Fair and Good as choices, so Unknown, Fine, Damp and Wet never
 * come from it.
 */
package nz.belveno.mcslabsms.types;

/**
 * conditions at time of record
 *
 */
public enum Condition {
    Unknown(-1, "Unknown"),
    Fine(0, "Fine"),
    Damp(1, "Damp"),
    Wet(2, "Wet"),
    Poor(3, "Poor"),
    Fair(4, "Fair"),
    Good(5, "Good");

    private String mName;
    private int mID;

    Condition(int id, String name){
        mName = name;
        mID = id;
    }

    public String getName(){
        return mName;
    }

    public int getID(){
        return mID;
    }

    private static Condition[] getAllPrivate() {
        return new Condition[]{
                Unknown,
                Fine,
                Damp,
                Wet,
                Poor,
                Fair,
                Good
        };
    }

    public static Condition getFromID(int id) {
        for (Condition condition : getAllPrivate()) {
            if (condition.getID() == id) {
                return condition;
            }
        }
        // Any code with no constant, such as 6 or -2, ends here as Unknown.
        return Unknown;
    }

    public static Condition[] getAll() {
        return new Condition[]{
                Poor,
                Fair,
                Good
        };
    }
}
