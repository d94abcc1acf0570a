/*
 * Holds the views of a key-entry layout, looked up once from the view passed to the constructor.
 * The fields are public and final, so callers reach the input, the QR button, the submit button,
 * the logo and the progress bar without searching again.
 */
package com.zennera.wheresmystaff.ui.cards.holders;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zennera.wheresmystaff_realtime.R;

public class KeyEntryHolder {

    public final EditText keyInput;
    public final ImageButton qrButton;
    public final Button submitButton;
    public final ImageView logo;
    public final ProgressBar progressBar;
    public final View root;

    public KeyEntryHolder(View view) {

        // The passed view is kept as the root. Every lookup below searches under it.
        root = view;
        // Each cast throws ClassCastException if the layout holds another view type under that id.
        // A missing id leaves the field null.
        keyInput = (EditText) view.findViewById(R.id.et_key);
        qrButton = (ImageButton) view.findViewById(R.id.btn_qr);
        submitButton = (Button) view.findViewById(R.id.bt_submit);
        logo = (ImageView) view.findViewById(R.id.iv_logo);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }
}
