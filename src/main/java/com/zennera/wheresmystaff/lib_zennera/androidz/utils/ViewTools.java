package com.zennera.wheresmystaff.lib_zennera.androidz.utils;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewTools {

    /**
     * Clears the view's animation and background before a new background is applied.
     */
    public static void reset(View view) {
        view.clearAnimation();
        ViewCompat.setBackground(view, null);
    }
}
