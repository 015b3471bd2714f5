/*
 * Implements ZoneOperation with fixed answers: getAllZones returns null, and hasZone returns false
 * for any zone.
 */
package nz.belveno.mcslabsms.modules;

import java.util.List;

import nz.belveno.mcslabsms.types.Zone;

public class ZoneDBOperation implements ZoneOperation {
    @Override
    public List<Zone> getAllZones() {
        return null;
    }

    @Override
    public boolean hasZone(Zone zone) {
        return false;
    }
}
