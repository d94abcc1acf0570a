/*
 * Holds the views of a reason layout: a button, an icon, a progress bar, a toolbar and an info
 * text. They are found by id under the view passed in, and that view is kept as the root.
 */
package com.zennera.wheresmystaff.ui.cards.holders;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennera.wheresmystaff_realtime.R;

public class ReasonHolder {

    public final Button reasonButton;
    public final ImageView icon;
    public final ProgressBar progress;
    public final Toolbar toolbar;
    public final TextView infoText;
    public final ViewGroup root;



    public ReasonHolder(View view) {
        reasonButton = (Button) view.findViewById(R.id.reasonButton);
        icon = (ImageView) view.findViewById(R.id.imageView3);
        progress = (ProgressBar) view.findViewById(R.id.progressBar2);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        infoText = (TextView) view.findViewById(R.id.info_text);
        // The root is the passed view itself, not a lookup. It must be a ViewGroup, or this cast
        // throws ClassCastException after the other lookups have already run.
        root = (ViewGroup) view;
    }

}
