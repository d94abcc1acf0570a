/*
 * A dialog-only screen that tells the user location is off. It offers to open the system location
 * settings, and the screen closes whenever the dialog goes away.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.zennera.wheresmystaff_realtime.R;

public class TransparentActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        new AlertDialog.Builder(this)
                .setTitle("Location Turned Off")
                .setMessage("To continue please enable the location again")
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                    }
                })
                .setNegativeButton("Cancel", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal ends the activity: after Enable opens settings, after
                        // Cancel, or after the dialog is dismissed any other way. So the layout
                        // underneath is never left on screen alone.
                        finish();
                    }
                }).show();
    }
}
