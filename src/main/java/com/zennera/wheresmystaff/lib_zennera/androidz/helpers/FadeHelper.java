package com.zennera.wheresmystaff.lib_zennera.androidz.helpers;

import android.view.View;

/**
 * Shows or hides a view with an alpha animation.
 */
public class FadeHelper {

    public enum Transition {FADE}

    private static final long DURATION_MS = 300;

    /**
     * Showing makes the view VISIBLE and fades it in; hiding fades it out and then sets
     * hiddenVisibility (View.GONE or View.INVISIBLE). A new call replaces one still running.
     */
    public static void fadeTo(final View view, boolean show, Transition transition, final int hiddenVisibility) {
        view.animate().cancel();
        if (show) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f).setDuration(DURATION_MS);
        } else {
            view.animate().alpha(0f).setDuration(DURATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(hiddenVisibility);
                }
            });
        }
    }
}
