/*
 * Shows the about screen: it inflates activity_about, then fills the app-name and version text
 * views under the main_view root with the app_name string and a fixed version label.
 */
package com.zennera.wheresmystaff.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zennera.wheresmystaff_realtime.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        AppInfoHolder infoHolder = new AppInfoHolder(findViewById(R.id.main_view));
        infoHolder.appName.setText(getResources().getString(R.string.app_name));

        infoHolder.appVersion.setText("Version 2.1.22");
    }

    /**
     * Looks up both text views once from the given root; if the layout lacks either id the field
     * stays null and the setText call in onCreate throws.
     */
    private class AppInfoHolder {
        public TextView appName;
        public TextView appVersion;

        AppInfoHolder(View rootView) {
            this.appName = (TextView) rootView.findViewById(R.id.app_name);
            this.appVersion = (TextView) rootView.findViewById(R.id.app_version);
        }
    }
}
