/*
 * Declares the site queries: all sites, sites for a zone, nearby sites, and a boolean check for a
 * zone.
 */
package nz.belveno.mcslabsms.modules;

import java.util.List;

import nz.belveno.mcslabsms.provider.Contract;
import nz.belveno.mcslabsms.types.Zone;

public interface SiteOperation {
    List<Contract.Tables.Site> getAllSites();
    boolean hasZone(Zone zone);
    List<Contract.Tables.Site> getSitesByZone(Zone zone);
    List<Contract.Tables.Site> getNearBySites();
}
