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

        // These sizes are raw pixels, not dp, and replace the WRAP_CONTENT values passed in just
        // above, so the marker is always 40 by 40 pixels.
        viewLayoutParams.width = 40;
        viewLayoutParams.height = 40;

        setLayoutParams(viewLayoutParams);

        TextView icon1 = new TextView(getContext());
        TextView icon2 = new TextView(getContext());

        icon1.setWidth(20);
        icon1.setTextSize(13);
        icon1.setTextColor(Color.GREEN);
        icon2.setWidth(60);
        icon2.setTextSize(30);

        // icon1 sits centred horizontally 3 pixels below the top, and icon2 sits in the centre.
        // icon2 is added last, so it draws over icon1 where they overlap.
        LayoutParams oicon = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        oicon.width = 20;
        oicon.height = 20;
        oicon.addRule(RelativeLayout.CENTER_HORIZONTAL);
        oicon.topMargin = 3;

        LayoutParams iicon = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iicon.width = 30;
        iicon.height = 30;
        iicon.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The layout editor cannot load the asset font, so it shows a plain dot. The two code
        // points below render as icons only with fonts/fa.ttf.
        if (!isInEditMode()) {
            // The font is read from assets again for every marker built.
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/fa.ttf");
            icon1.setText("\uf111");
            icon2.setText("\uf041");

            icon1.setTypeface(font);
            icon2.setTypeface(font);
        } else {
            icon1.setText(".");
            icon2.setText(".");

        }
        //Add the marker to the view
        this.addView(icon1, oicon);
        this.addView(icon2, iicon);


    }
}
