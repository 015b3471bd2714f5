package nz.belveno.mcslabsms.modules;

/**
 * One page of SiteSelectionDialog: its position, its title and the fragment that lists its sites.
 */
public class ZoneInfo {
    private int mIndex;
    private String mName;
    private SiteSelectionPageFragment mFragment;

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public SiteSelectionPageFragment getFragment() {
        return mFragment;
    }

    public void setFragment(SiteSelectionPageFragment fragment) {
        mFragment = fragment;
    }
}
