/*
 * Holds the controls of a feedback layout. Each control is looked up by id once from a root view
 * and cast to its widget type, so callers reach them as final fields without repeating
 * findViewById.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.ui.popup.holder;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennera.wheresmystaff_realtime.R;

public class FeedbackViews {

    public final Button sendButton;
    public final Button showButton;
    public final Button clearButton;
    public final CheckBox includePhoneCheckBox;
    public final TextView appNameView;
    public final ListView logList;
    public final ProgressBar progressBar;
    public final EditText feedbackInput;

    /**
     * A field is null if the root has no view with that id. A view of the wrong type under an id
     * makes its cast throw ClassCastException.
     */
    public FeedbackViews(View view) {
        sendButton = (Button) view.findViewById(R.id.send);
        showButton = (Button) view.findViewById(R.id.show);
        clearButton = (Button) view.findViewById(R.id.clear);
        includePhoneCheckBox = (CheckBox) view.findViewById(R.id.include_phone);
        appNameView = (TextView) view.findViewById(R.id.app_name);
        logList = (ListView) view.findViewById(R.id.list_log);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        feedbackInput = (EditText) view.findViewById(R.id.et_feedback);
    }
}
