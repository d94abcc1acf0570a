/*
 * A screen for viewing, sending and clearing the app's log. It is opened through start, which
 * passes an app name shown in the header, and onCreate wires the shared views holder and list
 * adapter that every handler then uses. Show loads the log text from Logger line by line into the
 * list, and Hide empties it again. Send reads the log, optionally prefixes phone details and typed
 * feedback, and hands the text to an email intent. Tapping a line opens a dialog with that line
 * reformatted for reading.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.androidz.helpers.DialogHelper;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.EmailIntents;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.PhoneInfo;
import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.popup.holder.FeedbackViews;
import com.zennera.wheresmystaff_realtime.R;

import java.util.Scanner;

public class LogActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Both fields are assigned in onCreate, and every click and item handler reads them, so none
     * of those handlers may run before onCreate.
     */
    private FeedbackViews views;
    private ArrayAdapter<String> logAdapter;


    /**
     * Visibility of the list is the toggle state. A GONE list shows the progress bar and asks
     * Logger for the log with argument 30, then splits the returned text on line breaks and adds
     * each line to the adapter. Otherwise the list is hidden and emptied.
     */
    private void toggleLog() {
        if (views.logList.getVisibility() == View.GONE) {
            views.logList.setVisibility(View.VISIBLE);
            views.showButton.setText("Hide");
            views.progressBar.setVisibility(View.VISIBLE);
            Logger.getInstance().readLog(30, new Consumer<String>() {
                @Override
                public void accept(String s) {
                    views.progressBar.setVisibility(View.GONE);
                    Scanner scan = new Scanner(s);
                    while (scan.hasNextLine())
                        logAdapter.add(scan.nextLine());
                }
            });
        } else {
            views.showButton.setText("Show");
            views.logList.setVisibility(View.GONE);
            // Emptying on hide means the next show starts from an empty adapter instead of
            // appending the same lines a second time.
            logAdapter.clear();
        }

    }

    /**
     * The app name travels as the "appName" extra, and onCreate copies it into the header only
     * when it is non-null.
     */
    public static void start(Context context, String appName) {
        Intent intent = new Intent(context, LogActivity.class);
        intent.putExtra("appName", appName);
        context.startActivity(intent);
    }

    /**
     * Posted to the UI thread so the Logger callback can toggle the progress bar from whatever
     * thread it runs on.
     */
    private void setProgressVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                views.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Prefixes are applied in order, so the phone block lands before the log and feedback lands
     * before both. With feedback "hi" and the box checked, the body is "Feedback :\nhi\n\nPhone
     * Information : \n<info>\n\nLog Start : <log>".
     */
    private void sendLog() {
        setProgressVisible(true);
        Logger.init(this);
        Logger.getInstance().readLog(0, new Consumer<String>() {
            @Override
            public void accept(String s) {
                setProgressVisible(false);
                if (views.includePhoneCheckBox.isChecked())
                    s = "Phone Information : \n" + PhoneInfo.getInfo(false) + "\n\nLog Start : " + s;
                if (views.feedbackInput.getText().length() > 0)
                    s = "Feedback :\n" + views.feedbackInput.getText().toString() + "\n\n" + s;
                final Intent intent = EmailIntents.build("support@helpdesk.example", "Where is my staff Log", s, "Example Corp.");
                startActivityForResult(intent, 5761);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                sendLog();
                break;
            case R.id.show:
                toggleLog();
                break;
            case R.id.clear:
                // The toast reports whether clearLog returned true. The list is then emptied,
                // hidden and its button reset to "Show", so the toggle state in toggleLog stays
                // consistent with what is on screen.
                Toast.makeText(this, Logger.getInstance().clearLog() ? "Log file cleared" : "failed", Toast.LENGTH_SHORT).show();
                logAdapter.clear();
                views.logList.setVisibility(View.GONE);
                views.showButton.setText("Show");
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        views = new FeedbackViews(findViewById(R.id.main_view));
        views.sendButton.setOnClickListener(this);
        views.showButton.setOnClickListener(this);
        views.logList.setOnItemClickListener(this);
        views.clearButton.setOnClickListener(this);
        logAdapter = new ArrayAdapter<String>(this, R.layout.adapter_simple_text, R.id.textView);
        views.logList.setAdapter(logAdapter);
        if (getIntent().getStringExtra("appName") != null)
            views.appNameView.setText(getIntent().getStringExtra("appName"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DialogHelper helper = new DialogHelper(this);
        // Pretty-print the JSON-like log line for display
        final String s = logAdapter.getItem(position)
                .replace("\"", "")
                .replace("{", "{\n\t")
                .replace("\\", "")
                .replace(",", ",\n\t")
                .replace("}", "\n}");
        // For the line {"a":1,"b":2}, the chain yields "{\n\ta:1,\n\tb:2\n}". The title numbers
        // lines from 1, so position 0 shows "Log line : 1".
        helper.show(new AlertDialog.Builder(LogActivity.this)
                .setMessage(s)
                .setTitle("Log line : " + (position + 1))
                .create());
    }
}
