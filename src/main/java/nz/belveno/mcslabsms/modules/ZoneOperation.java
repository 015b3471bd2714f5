/*
 * Declares two zone queries: one returns a list of Zone objects, the other a boolean for a given
 * Zone.
 */
package nz.belveno.mcslabsms.modules;

import java.util.List;

import nz.belveno.mcslabsms.types.Zone;

public interface ZoneOperation {
    List<Zone> getAllZones();
    boolean hasZone(Zone zone);
}
