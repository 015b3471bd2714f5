package nz.belveno.mcslabsms.types;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nz.belveno.mcslabsms.R;
import nz.norberel.helpers.Helpers;

public class GalleryView extends HorizontalScrollView implements View.OnClickListener {
    private LinearLayout mList;
    private List<String> mPaths = new ArrayList<>();
    /**
     * Selected index; clear does not reset it, so after setImages the old index stays highlighted
     * if it still fits the new list.
     */
    private int mPosition = 0;

    public interface OnSelectionChangedListener {
        void OnSelectionChanged(int position, String path);
    }

    private OnSelectionChangedListener mOnSelectionChangedListener;

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        mOnSelectionChangedListener = listener;
    }

    /**
     * Shows image files as a horizontal strip of thumbnails and tracks one selected index. Every
     * change to the paths or the selection rebuilds the whole strip through draw, which borders
     * the thumbnail at mPosition as selected and tags each thumbnail with its index. A click reads
     * that tag back into setPostion, which clamps it, notifies the listener and redraws.
     */
    public GalleryView(Context context) {
        super(context);
        init();
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mList = new LinearLayout(getContext());
        addView(mList);
    }

    public void addPath(String path) {
        mPaths.add(path);
        // Each addition rebuilds the whole strip, so addPaths with n paths redraws n times.
        draw();
    }

    public void addPaths(String[] paths) {
        for (String path : paths) {
            addPath(path);
        }
    }

    public void clear() {
        mPaths.clear();
        draw();
    }

    public void setImages(String[] paths) {
        clear();
        addPaths(paths);
    }

    public int getPostion() {
        return mPosition;
    }

    public int getCount() {
        return mPaths.size();
    }

    public void setPostion(int position) {
        // Clamps into range: with 5 paths, 9 becomes 4 and -3 becomes 0. With no paths the upper
        // bound is -1, so any position of 0 or more becomes -1, and the listener and redraw are
        // skipped.
        if (position > mPaths.size() - 1) {
            position = mPaths.size() - 1;
        } else if (position < 0) {
            position = 0;
        }
        mPosition = position;
        if (mPaths.size() > 0) {

            if (mOnSelectionChangedListener != null) mOnSelectionChangedListener.OnSelectionChanged(position, mPaths.get(position));
            draw();
        }
    }

    public void draw() {
        mList.removeAllViews();

        for (int i=0; i<mPaths.size(); i++) {
            ImageView thumb = new ImageView(getContext());
            // Previews are loaded again for every path on each draw, because all thumbnail views
            // are removed and recreated.
            thumb.setImageBitmap(Helpers.getPreview(Uri.fromFile(new File(mPaths.get(i)))));
            thumb.setAdjustViewBounds(true);


            if (i == mPosition) {
                thumb.setBackgroundResource(R.drawable.image_border_selected);
            } else {
                thumb.setBackgroundResource(R.drawable.image_border);
            }

            thumb.setTag(i);
            thumb.setOnClickListener(this);

            mList.addView(thumb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        setPostion((Integer) v.getTag());
    }
}
