/*
 * Implements SiteOperation by returning null from every list query and false from hasZone, without
 * reading any data, so callers must allow for null lists.
 */
package nz.belveno.mcslabsms.modules;

import java.util.List;

import nz.belveno.mcslabsms.provider.Contract;
import nz.belveno.mcslabsms.types.Zone;

public class SiteDBOperation implements SiteOperation {
    @Override
    public List<Contract.Tables.Site> getAllSites() {
        return null;
    }

    @Override
    public boolean hasZone(Zone zone) {
        return false;
    }

    @Override
    public List<Contract.Tables.Site> getSitesByZone(Zone zone) {
        return null;
    }

    @Override
    public List<Contract.Tables.Site> getNearBySites() {
        return null;
    }
}
