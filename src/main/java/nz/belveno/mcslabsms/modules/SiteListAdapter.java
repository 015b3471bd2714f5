/*
 * Supplies the buttons for one zone page of the site picker, reading mSites in one of two modes.
 * If any map holds the NEARBY_SITES key, that map's name list is the item list and each item is a
 * single site button. Otherwise each map is a group whose key becomes a header button that shows
 * or hides a vertical list of site buttons. Every site button reports the adapter's zone and its
 * own text to the listener. Views are built once per position and cached.
 */
package nz.belveno.mcslabsms.modules;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

import nz.belveno.mcslabsms.R;

class SiteListAdapter extends BaseAdapter {

    /**
     * getView returns cached views instead of using the recycled view, and entries are never
     * removed, so changes to mSites after a position is first shown do not appear.
     */
    HashMap<Integer, View> mViewItems = new HashMap<>();
    /**
     * Read from the theme's selectableItemBackground; site buttons each get a new drawable from
     * its constant state, while group headers use this instance directly.
     */
    final Drawable mButtonTheme;
    private SiteSelectionDialog.OnSiteSelectedListener OnSiteSelectedListener;
    private int mZone;
    final List<HashMap<String, List<String>>> mSites;

    public SiteListAdapter(Context ctx, int zone, List<HashMap<String, List<String>>> sites, SiteSelectionDialog.OnSiteSelectedListener listener) {
        mSites = sites;
        this.mZone = zone;
        OnSiteSelectedListener = listener;

        // Supply list selector for holo theme
        final TypedArray styledAttributes = ctx.obtainStyledAttributes(
                new int[]{android.R.attr.selectableItemBackground});
        // Index 0 is the only attribute requested; the array is recycled once it has been read.
        mButtonTheme = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    @Override
    public int getCount() {
        // Nearby mode counts names, group mode counts maps: [{NearbySites:[A,B,C]}] gives 3, while
        // two group maps give 2.
        for(int i=0; i<mSites.size(); i++){
            if(mSites.get(i).containsKey(SiteSelectionDialog.NEARBY_SITES)){
                return mSites.get(i).get(SiteSelectionDialog.NEARBY_SITES).size();
            }
        }
        return mSites.size();
    }

    @Override
    public Object getItem(int i) {
        for(int k=0; k<mSites.size(); k++){
            if(mSites.get(k).containsKey(SiteSelectionDialog.NEARBY_SITES)){
                List<String> sites = mSites.get(k).get(SiteSelectionDialog.NEARBY_SITES);
                return sites.get(i);
            }
        }
        // In group mode the whole group map is the item.
        return mSites.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private Button generateSiteButton(String title, Context ctx) {
        Button ret = new Button(ctx);
        ret.setText(title);
        ret.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ret.setPadding(0, 0, 0, 0);
        // each button gets its own copy, so pressed states don't mix
        ret.setBackground(mButtonTheme.getConstantState().newDrawable());
        ret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button b = (Button) v;
                if (OnSiteSelectedListener != null)
                    OnSiteSelectedListener.OnSiteSelected(mZone, b.getText().toString());
                Log.i("Button Click", b.getText().toString() + " button clicked. ");
            }
        });
        return ret;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        // The cache bypasses the recycled view, so one view object per position is reused.
        if(mViewItems.containsKey(i)) return mViewItems.get(i);

        View ret = null;

        for(int k=0; k<mSites.size(); k++){
            if(mSites.get(k).containsKey(SiteSelectionDialog.NEARBY_SITES)){
                // Only the first map holding the key supplies names, and the break stops the
                // search there.
                String name = mSites.get(k).get(SiteSelectionDialog.NEARBY_SITES).get(i);
                ret = generateSiteButton(name, viewGroup.getContext());
                mViewItems.put(i, ret);
                break;
            }
        }

        if(ret == null) {
            LinearLayout thisView = new LinearLayout(viewGroup.getContext());
            ret = thisView;
            thisView.setOrientation(LinearLayout.VERTICAL);

            final Button button = new Button(viewGroup.getContext());
            // The title is the first key from the map's iterator; with one entry per map, the
            // title and the site list read at 508 belong to the same entry.
            String title = mSites.get(i).entrySet().iterator().next().getKey();
            button.setText(title);
            button.setBackground(mButtonTheme);
            button.setBackgroundColor(viewGroup.getContext().getResources().getColor(R.color.accordion_button));

            LinearLayout list = new LinearLayout(viewGroup.getContext());
            // A generated id lets the header's click listener find its own list from the root
            // view.
            final int sitesListViewId = View.generateViewId();
            list.setId(sitesListViewId);
            // A newly created LinearLayout normally has no layout params yet, so the null branch
            // runs; either way the list starts at height 0.
            ViewGroup.LayoutParams listLP = list.getLayoutParams();
            if (listLP == null)
                listLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            else
                listLP.height = 0;

            list.setLayoutParams(listLP);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between invisible with height 0 and visible with wrap_content
                    // height, so a collapsed list takes no space.
                    final View sitesList = v.getRootView().findViewById(sitesListViewId);
                    if (sitesList.getVisibility() == View.INVISIBLE) {
                        sitesList.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = sitesList.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        sitesList.setLayoutParams(params);
                    } else {
                        sitesList.setVisibility(View.INVISIBLE);
                        ViewGroup.LayoutParams params = sitesList.getLayoutParams();
                        params.height = 0;
                        sitesList.setLayoutParams(params);
                    }
                }
            });

            thisView.addView(button);
            button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            list.setOrientation(LinearLayout.VERTICAL);
            // Starts invisible to match its 0 height, so the first header click expands it.
            list.setVisibility(View.INVISIBLE);
            thisView.addView(list);

            List<String> sites = mSites.get(i).values().iterator().next();
            for (int x = 0; x < sites.size(); x++) {
                Button b = generateSiteButton(sites.get(x), viewGroup.getContext());
                list.addView(b);
            }

            mViewItems.put(i, ret);
        }
        return ret;
    }
}
