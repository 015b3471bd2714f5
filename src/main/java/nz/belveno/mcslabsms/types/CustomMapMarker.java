/*
 * Builds a map marker view from two icon-font glyphs layered in a fixed 40 by 40 frame: a small
 * green circle glyph near the top and a larger marker glyph centred over it. Both constructors run
 * init, which sizes the frame, then styles, positions and adds the two text views in drawing
 * order.
 */
package nz.belveno.mcslabsms.types;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomMapMarker extends RelativeLayout {
    public CustomMapMarker(Context context) {
        super(context);
        init(null);
    }

    public CustomMapMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        ViewGroup.LayoutParams viewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The WRAP_CONTENT values are overwritten here, so the marker frame is 40 by 40 pixels
        // whatever its content.
        viewLayoutParams.width = 40;
        viewLayoutParams.height = 40;

        setLayoutParams(viewLayoutParams);

        TextView circleIcon = new TextView(getContext());
        TextView markerIcon = new TextView(getContext());

        circleIcon.setWidth(20);
        circleIcon.setTextSize(13);
        circleIcon.setTextColor(Color.GREEN);
        markerIcon.setWidth(60);
        markerIcon.setTextSize(30);

        // circleIcon sits centred horizontally 3 pixels below the top, and markerIcon sits in the
        // centre. markerIcon is added last, so it draws over circleIcon where they overlap.
        LayoutParams circleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The circle sits in a 20 by 20 box, so together with the 3 pixel top margin it fills the
        // top 23 pixels of the 40 pixel frame.
        circleParams.width = 20;
        circleParams.height = 20;
        circleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        circleParams.topMargin = 3;

        LayoutParams markerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        markerParams.width = 30;
        markerParams.height = 30;
        markerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // In the layout editor the font asset is not loaded, and both views show a plain dot
        // instead of glyphs so the preview still renders.
        if (!isInEditMode()) {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/fa.ttf");
            circleIcon.setText("\uf111");
            markerIcon.setText("\uf041");

            circleIcon.setTypeface(font);
            markerIcon.setTypeface(font);
        } else {
            circleIcon.setText(".");
            markerIcon.setText(".");

        }
        //Add the marker to the view
        this.addView(circleIcon, circleParams);
        this.addView(markerIcon, markerParams);


    }
}
