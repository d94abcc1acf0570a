/*
 * Hosts the tutorial screen and controls what the back button does. A back press goes first to a
 * MainTutoFragment in the main_parent container, if one is there and its handleBack reports it
 * handled the press. Otherwise the screen closes only on a second press within 2000 ms; the first
 * press shows a toast and starts a timer that resets the flag.
 */
package com.zennera.wheresmystaff.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.zennera.wheresmystaff.ui.fragment.tutorial.MainTutoFragment;
import com.zennera.wheresmystaff_realtime.R;

public class HelpActivity extends AppCompatActivity {

    /**
     * True only during the 2000 ms after an unhandled back press.
     */
    boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment frg = fm.findFragmentById(R.id.main_parent);
        // Only when handleBack returns true is the press consumed here; a different fragment or
        // none falls through to the double-press check.
        if (frg != null && frg instanceof MainTutoFragment && ((MainTutoFragment) frg).handleBack()) {
            // handled by MainTutoFragment
        } else {
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                this.backPressedOnce = true;
                Toast.makeText(this, R.string.double_back_click, Toast.LENGTH_SHORT).show();
                // Clears the flag after 2000 ms, so a second press after that counts as a new
                // first press.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
