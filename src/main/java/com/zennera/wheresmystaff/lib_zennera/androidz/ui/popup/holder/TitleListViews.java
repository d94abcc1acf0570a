package com.zennera.wheresmystaff.lib_zennera.androidz.ui.popup.holder;

import android.support.v4.R;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class TitleListViews {
    public final TextView titleView;
    public final ListView listView;

    public TitleListViews(View view) {
        // The title id is resolved through the support library's R import, and the list id through
        // the app's R.
        titleView = (TextView) view.findViewById(R.id.title);
        listView = (ListView) view.findViewById(com.zennera.wheresmystaff_realtime.R.id.list);
    }
}
