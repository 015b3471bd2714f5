/*
 * Dialog fragment that lets the user pick a site from pages in a ViewPager: page 0 holds nearby
 * sites, followed by one page for each distinct Zone value in tblSite. Each page is a
 * SiteSelectionPageFragment given its zone number and the listener when onCreateView runs, so
 * setOnSiteSelectedListener must be called before then. Pages swipe with a zoom-and-fade
 * transform, and the dialog is sized to 90% of the owner activity's window width at full height.
 */
package nz.belveno.mcslabsms.modules;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.util.LinkedList;
import java.util.List;

import nz.belveno.mcslabsms.R;
import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.norberel.DatabaseHelper.DbHelper;

public class SiteSelectionDialog extends DialogFragment {

    /**
     * Key marking the nearby-sites list in the maps that SiteListAdapter reads.
     */
    public static final String NEARBY_SITES = "NearbySites";

    private static final String Tag = "TEST";
    /**
     * Filled in onCreateView and handed to ZoneTabPageAdapter, which reads this same list.
     */
    private List<ZoneInfo> mZoneInfo = new LinkedList<>();
    private OnSiteSelectedListener OnSiteSelectedListener;
    private ViewPager mViewPager;

    public interface OnSiteSelectedListener {
        /**
         * zone is the page's zone number, 0 for the nearby page; site is the pressed button's
         * text.
         */
        void OnSiteSelected(int zone, String site);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_siteselection, null);
        // Each distinct Zone value is later parsed with Integer.parseInt, so a non-numeric zone
        // throws NumberFormatException.
        String[] zoneList = DbHelper.getInstance(new BelvenoDatabaseSchema(getActivity()), false).getColumn("SELECT DISTINCT Zone FROM tblSite");
        Log.w("Zone", "Found " + zoneList.length + " zones");
        // With 3 zones the loop makes 4 pages: index 0 is nearby, and indices 1 to 3 read
        // zoneList[0] to zoneList[2].
        for(int i=0; i<zoneList.length + 1; i++){//+1 for nearby sites
            Button button = new Button(v.getContext());
            String name;
            if( i == 0){ //Set it to nearby sites
                name = "Nearby Site";
            } else {
                name = "Zone " + zoneList[i - 1];
            }

            ZoneInfo zoneInfo = new ZoneInfo();
            zoneInfo.setIndex(i);
            zoneInfo.setName(name);

            SiteSelectionPageFragment fragment = new SiteSelectionPageFragment();
            // The listener is passed in at this point, so a later setOnSiteSelectedListener call
            // does not reach pages already built.
            fragment.MyCreate(getActivity(), i == 0 ? 0 : Integer.parseInt(zoneList[i - 1]), OnSiteSelectedListener);
            zoneInfo.setFragment(fragment);

            mZoneInfo.add(zoneInfo);
        }

        mViewPager = (ViewPager) v.findViewById(R.id.pager);
        // Without a pager in the layout the pages are built but never shown.
        if (mViewPager != null){
            mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
            ZoneTabPageAdapter mSectionsPagerAdapter = new ZoneTabPageAdapter(getChildFragmentManager(), mZoneInfo);
            mViewPager.setAdapter(mSectionsPagerAdapter);
        }

        return  v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Rect displayRectangle = new Rect();
        // Width comes from the owner activity's decor view: a 1080-pixel-wide window gives a
        // 972-pixel dialog.
        Window window = getDialog().getOwnerActivity().getWindow();
        window.getDecorView().getDrawingRect(displayRectangle);

        Window w = getDialog().getWindow();
        w.setLayout((int) (displayRectangle.width() * 0.9), WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // One restored after a rotation has lost the screen's listener and its pages' sites, so it
        // closes; the site button opens a new one.
        if (savedInstanceState != null)
            dismiss();
        return dialog;
    }

    public void setOnSiteSelectedListener(SiteSelectionDialog.OnSiteSelectedListener onSiteSelectedListener) {
        this.OnSiteSelectedListener = onSiteSelectedListener;
    }

    private class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        /**
         * Pages shrink to no less than 85% size and fade to no less than half opacity.
         */
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            // position is the page's offset from the centre in page widths. At 0.1 the scale is
            // 0.9 and alpha is 0.5 + (0.05 / 0.15) * 0.5, about 0.67; from 0.15 outward the scale
            // stays 0.85 and alpha 0.5. Pages beyond one width either side are fully transparent.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Half of the space lost by shrinking on each axis; the translations below nudge
                // the page back toward the centre.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Serves prebuilt fragments and titles straight from the shared ZoneInfo list, returning the
     * same fragment instance each time a position is requested.
     */
    private class ZoneTabPageAdapter extends FragmentStatePagerAdapter {

        private final List<ZoneInfo> mZoneInfo;

        public ZoneTabPageAdapter(FragmentManager fragmentManager, List<ZoneInfo> zoneInfo) {
            super(fragmentManager);
            mZoneInfo = zoneInfo;
        }

        @Override
        public int getCount() {
            return mZoneInfo.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mZoneInfo.get(position).getFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mZoneInfo.get(position).getName();
        }
    }
}
