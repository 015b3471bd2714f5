package nz.belveno.mcslabsms.types;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists trap types, each with a fixed integer id and a display label, with lookups by id or label
 * that fall back to Unknown. getAll and getAllDescriptions leave out Unknown, while the lookups
 * also search Unknown so that id -1 maps back to it.
 */
public enum Trap
{
    Unknown(-1, "Unknown"),

    Ovi_TyreTrap(0, "Ovi/tyre trap"),
    LightTrap(1, "Light trap"),
    Other(2, "Other");

    private int _id = -1;
    private String _description = "Unknown";

    Trap(int id, String description)
    {
        _id = id;
        _description = description;
    }

    /**
     * Overloads rather than overrides Object.equals and compares only ids. A null argument throws
     * NullPointerException.
     */
    public boolean equals(Trap trap)
    {
        return this._id == trap._id;
    }

    private static Trap[] getAllPrivate()
    {
        return new Trap[] {
                Unknown,
                Ovi_TyreTrap,
                LightTrap,
                Other
        };
    }

    public static Trap[] getAll()
    {
        return new Trap[] {
                Ovi_TyreTrap,
                LightTrap,
                Other
        };
    }

    public int getId()
    {
        return _id;
    }

    public String getName()
    {
        return _description;
    }

    /**
     * Null, blank or non-numeric input gives Unknown. For example, "1" gives LightTrap and "x"
     * gives Unknown. Surrounding spaces pass the blank check but still fail parsing.
     */
    public static Trap getFromID(String id)
    {
        if (id != null && id.trim().length() != 0)
        {
            Integer i = null;
            try
            {
                i = Integer.valueOf(id);
            }
            catch (NumberFormatException ex)
            {
                ex.printStackTrace();
                return Unknown;
            }

            return getFromID(i.intValue());
        }
        return Unknown;
    }

    public static Trap getFromID(int id)
    {
        for (Trap trap : getAllPrivate())
        {
            if (trap._id == id)
            {
                return trap;
            }
        }
        return Unknown;
    }

    /**
     * The match is exact and case-sensitive, so "light trap" gives Unknown.
     */
    public static Trap getFromDescription(String description)
    {
        for (Trap trap : getAllPrivate())
        {
            if (trap._description.equals(description))
            {
                return trap;
            }
        }
        return Unknown;
    }

    public static String[] getAllDescriptions()
    {
        Trap[] all = getAll();
        List<String> list = new ArrayList<>();
        for (Trap t : all)
        {
            list.add(t._description);
        }

        // Keeps the order of getAll, so the label at index i belongs to getAll()[i].
        return list.toArray(new String[0]);
    }

}
