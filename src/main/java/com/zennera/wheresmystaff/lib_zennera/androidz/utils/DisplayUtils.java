package com.zennera.wheresmystaff.lib_zennera.androidz.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * Colours are ARGB hex strings without "#", as stored in Preferences (e.g. "FF30807C").
 */
public class DisplayUtils {

    /**
     * A null or unparsable hex (e.g. "0") gives the fallback colour.
     */
    public static int parseColor(String hex, String fallbackHex) {
        try {
            return Color.parseColor("#" + hex);
        } catch (IllegalArgumentException e) {
            return Color.parseColor("#" + fallbackHex);
        }
    }

    public static ColorDrawable toColorDrawable(String hex, String fallbackHex) {
        return new ColorDrawable(parseColor(hex, fallbackHex));
    }

    /**
     * The colour's alpha byte is replaced by alphaHex, so "88" makes it translucent.
     */
    public static ColorDrawable toAlphaColorDrawable(String hex, String fallbackHex, String alphaHex) {
        int color = parseColor(hex, fallbackHex);
        return new ColorDrawable((Integer.parseInt(alphaHex, 16) << 24) | (color & 0x00FFFFFF));
    }

    public static void applyBackground(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context)));
    }
}
