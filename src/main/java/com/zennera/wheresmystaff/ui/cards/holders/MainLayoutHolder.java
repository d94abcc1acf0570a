/*
 * Looks up the views of the swipe/button panel layout by id and keeps them in public final fields.
 * ButtonPanel builds one of these and attaches its touch and click listeners and its state
 * bindings to these fields. Nothing here sets listeners, text or visibility.
 */
package com.zennera.wheresmystaff.ui.cards.holders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennera.wheresmystaff_realtime.R;

public class MainLayoutHolder {

    public final RelativeLayout container;
    public final LinearLayout middleLayout;
    public final TextView textView;
    /**
     * Both fields are plain Buttons. The swipe button is driven by raw touches and the middle
     * button by clicks, as wired in ButtonPanel.
     */
    public final Button swipeButton, middleButton;
    /**
     * The lower-right control is an ImageView, not a button, yet ButtonPanel gives it a click
     * listener like the real buttons.
     */
    public final ImageView lowerRightButton;
    public final ImageButton fixButton;

    public MainLayoutHolder(View view) {

        // A missing id gives a null field, and a different view type under an id throws
        // ClassCastException here. Either way the failure shows up at construction, not later.
        container = (RelativeLayout) view.findViewById(R.id.container);
        middleLayout = (LinearLayout) view.findViewById(R.id.middle_layout);
        textView = (TextView) view.findViewById(R.id.text);
        swipeButton = (Button)  view.findViewById(R.id.swipe_button);
        lowerRightButton = (ImageView) view.findViewById(R.id.lower_right_button);
        middleButton = (Button) view.findViewById(R.id.middle_button);
        fixButton = (ImageButton) view.findViewById(R.id.fixButton);

    }
}
