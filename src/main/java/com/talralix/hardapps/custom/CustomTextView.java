/*
 * Text view that loads an Open Sans typeface from the app's assets, chosen by an integer code.
 * When it is inflated from XML, the two attribute constructors read the code from the customFont
 * attribute and pass it to setCustomFont(Context, int). The context-only constructor leaves the
 * platform's default typeface. Codes 0 to 4 select regular, semibold, bold, light and extra bold,
 * and any other value falls back to regular.
 */
package com.talralix.hardapps.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.talralix.hardapps.R;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        // If customFont is not set, the default 0 selects the regular font. The array is recycled
        // once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.vFont);
        setCustomFont(context, a.getInt(R.styleable.vFont_customFont, 0));
        a.recycle();
    }

    /**
     * Always returns true. Each call reads the font file from assets again and replaces the
     * current typeface, so an unknown code such as 7 takes the default branch and gets the regular
     * font.
     */
    public boolean setCustomFont(Context context, int asset) {
        Typeface tf = null;

        switch (asset) {
            case 0:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/openSans_Regular.ttf");
                break;

            case 1:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/openSans_Semibold.ttf");
                break;

            case 2:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/opensansbold.ttf");
                break;

            case 3:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/openSans_Light.ttf");
                break;

            case 4:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/openSans_ExtraBold.ttf");
                break;

            default:
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/openSans_Regular.ttf");
                break;
        }

        setTypeface(tf);
        return true;
    }
}
