/*
 * Text view that shows icon-font glyphs at text size 24, using the font asset outside the layout
 * editor and a dot inside it.
 */
package nz.belveno.mcslabsms.types;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconView extends TextView {
    public IconView(Context context){
        super(context);
        init(null);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        if (!isInEditMode()) {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/fa.ttf");
            this.setTypeface(font);
        } else {
            this.setText(".");
        }
        if (attrs != null) {
            // A width of 60 is set only when the layout gives no layout_width or asks for
            // wrap_content, or when the view is built in code without attributes.
            if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width") == null ||
                    attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width").equals("wrap_content")) {
                this.setWidth(60);
            }
        } else {
            this.setWidth(60);
        }

        this.setTextSize(24);
    }
}
