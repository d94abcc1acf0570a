/*
 * Walks a view tree depth first, setting the same enabled flag on every group and every leaf view.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.helpers;

import android.view.View;
import android.view.ViewGroup;

public class ViewStates {

    /**
     * Enables or disables the group and every view inside it.
     */
    public static void setEnabled(boolean enabled, ViewGroup group) {
        group.setEnabled(enabled);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Nested groups recurse, so each sets its own flag before its children.
            if (child instanceof ViewGroup) setEnabled(enabled, (ViewGroup) child);
            else child.setEnabled(enabled);
        }
    }
}
