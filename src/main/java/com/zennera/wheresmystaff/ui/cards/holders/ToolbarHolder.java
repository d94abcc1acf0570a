/*
 * Holds the views of a toolbar-topped card layout and builds an EmployeeCard over the same view.
 * On API 21 and later it also lifts the toolbar on the Z axis, so it draws above sibling views
 * that have a lower Z.
 */
package com.zennera.wheresmystaff.ui.cards.holders;

import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zennera.wheresmystaff.lib_zennera.androidz.utils.DeviceChecks;
import com.zennera.wheresmystaff.ui.cards.EmployeeCard;
import com.zennera.wheresmystaff_realtime.R;

public class ToolbarHolder {

    public final Toolbar toolbar;
    public final RelativeLayout parentView;
    public final EmployeeCard content;
    public final FrameLayout logContainer;
    public final ImageButton closeButton;


    public ToolbarHolder(View view) {

        // The EmployeeCard gets the same view, so its lookups and this holder's run against one
        // layout.
        content = new EmployeeCard(view);
        parentView = (RelativeLayout) view.findViewById(R.id.parent_view);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        logContainer = (FrameLayout) view.findViewById(R.id.log_container);
        closeButton = (ImageButton) view.findViewById(R.id.bt_close);
        // View.setZ exists only from API level 21 (LOLLIPOP), so the call is gated on that version
        // code. On older devices the toolbar keeps its default drawing order.
        if (DeviceChecks.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            toolbar.setZ(10f);
        }
    }
}
