/*
 * Creates each font from its asset path at most once and keeps it in a static map, so every caller
 * gets the same Typeface for a font. setIconPrefix builds a TextView's text from an icon glyph,
 * drawn in the icon font and a given colour, followed by a plain label.
 */
package com.prirolin.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's fonts, loaded once each from assets/fonts: the FontAwesome icon font ("fa"), OpenSans
 * Light and the brand font.
 */
public class MyTypeface {

    /**
     * Static, so the cache is shared by all instances and lasts as long as the process.
     */
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();
    private static MyTypeface myTypeface;

    public static MyTypeface getInstance() {
        if (myTypeface == null) {
            myTypeface = new MyTypeface();
        }
        return myTypeface;
    }

    /**
     * synchronized makes the lookup and the put one step, so two threads asking for the same path
     * at once create only one Typeface.
     */
    private static synchronized Typeface getTypeface(Context context, String asset) {
        Typeface typeface = cache.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), asset);
            cache.put(asset, typeface);
        }
        return typeface;
    }

    public static Typeface getFontAwesomeTypeface(Context context) {
        return getTypeface(context, "fonts/fontawesome-webfont.ttf");
    }

    public static Typeface getOpenSansLightTypeface(Context context) {
        return getTypeface(context, "fonts/OpenSans-Light.ttf");
    }

    public static Typeface getBrandTypeface(Context context) {
        return getTypeface(context, "fonts/brand.ttf");
    }

    /**
     * Shows the icon iconRes in the prefix font ("fa") and the colour colorRes, followed by text.
     */
    public void setIconPrefix(Context context, TextView textView, String prefix, int iconRes, int colorRes,
                              String text) {
        String icon = context.getResources().getString(iconRes);
        SpannableStringBuilder builder = new SpannableStringBuilder(icon);
        // The prefix string is only the span's family name; the glyph is always drawn in the
        // FontAwesome Typeface.
        builder.setSpan(new CustomTypefaceSpan(prefix, getFontAwesomeTypeface(context)), 0, icon.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), 0, icon.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The spans cover only [0, icon.length()) and are exclusive at both ends, so the space and
        // the label keep the TextView's own font and colour; a null label gives just the icon and
        // a space.
        builder.append(" ").append(text == null ? "" : text);
        textView.setText(builder);
    }
}
