/*
 * Finds a layout's title TextView and ListView by id once from the given root and exposes them as
 * final fields; NotificationPopup uses it for its popup content.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.ui.popup.holder;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennera.wheresmystaff_realtime.R;

public class TitleListViews {
    public final TextView titleView;
    public final ListView listView;

    public TitleListViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        listView = (ListView) view.findViewById(R.id.list);
    }
}
