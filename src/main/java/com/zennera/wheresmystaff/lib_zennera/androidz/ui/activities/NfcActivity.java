/*
 * Base screen that receives NFC tags while in the foreground and passes each one to subclasses
 * through onTagDiscovered. onCreate looks up the device adapter and handles a launching tag
 * intent. Later tags arrive through onNewIntent, because onResume registers foreground dispatch
 * and onPause removes it. When the device has no adapter, every NFC step is skipped and only an
 * error is logged.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.ui.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public abstract class NfcActivity extends AppCompatActivity {

    private static String TAG = NfcActivity.class.getSimpleName();


    private NfcAdapter nfcAdapter;

    private void handleIntent(Intent intent) {

        if (isNfcSupported()) {
            String action = intent.getAction();
            // Only the three NFC discovery actions are handled; any other action, or a null one,
            // is ignored.
            if (action != null && (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED) ||
                    NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) ||
                    action.equals(NfcAdapter.ACTION_TAG_DISCOVERED))) {
                Log.e("NFC", "Received a tag");
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // Each ID byte is written as two uppercase hex digits plus a space, then spaces
                // are stripped and the text lowercased. Bytes 0x04, 0xA1 become "04 A1 " and then
                // "04a1".
                StringBuilder scannedFrom = new StringBuilder();
                byte bytesId[] = tag.getId();
                for (byte bt : bytesId) {
                    scannedFrom.append(String.format("%02X ", bt));
                }
                onTagDiscovered(intent, tag, scannedFrom.toString().replaceAll("\\s+", "").toLowerCase(), action);
            }
        }
    }


    public void enableForegroundDispatch(Activity activity, NfcAdapter adapter) {
        if (isNfcSupported()) {

            // Targets this same activity class with SINGLE_TOP, so a tag scanned while it is on
            // top reaches onNewIntent rather than starting a new instance.
            final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0);

            // One filter per discovery action, each in the default category. Only the NDEF filter
            // is narrowed to a MIME type, and the tech list is empty.
            final IntentFilter[] intentFilters = new IntentFilter[3];

            final String[][] techList = new String[][]{};

            intentFilters[0] = new IntentFilter();
            intentFilters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
            intentFilters[0].addCategory(Intent.CATEGORY_DEFAULT);

            intentFilters[1] = new IntentFilter();
            intentFilters[1].addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
            intentFilters[1].addCategory(Intent.CATEGORY_DEFAULT);

            intentFilters[2] = new IntentFilter();
            intentFilters[2].addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
            intentFilters[2].addCategory(Intent.CATEGORY_DEFAULT);


            // A malformed MIME type becomes an unchecked exception, so the caller does not have to
            // handle the checked one.
            try {
                intentFilters[0].addDataType("text/plain");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new RuntimeException("Check your mime type.");
            }


            adapter.enableForegroundDispatch(activity, pendingIntent, intentFilters, techList);
        }
    }

    /**
     * tagId is the lowercase hex form built in handleIntent. action is one of the three NFC
     * discovery actions.
     */
    public abstract void onTagDiscovered(Intent intent, Tag tag, String tagId, String action);

    public boolean isNfcSupported() {
        return nfcAdapter != null;
    }

    public void disableForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        if (isNfcSupported()) {
            adapter.disableForegroundDispatch(activity);
        }
    }

    public boolean isNfcEnabled() {
        return isNfcSupported() && nfcAdapter.isEnabled();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        // Runs after the adapter lookup so isNfcSupported is already valid when the launch intent
        // is checked.
        handleIntent(getIntent());
        if (!isNfcSupported()) {
            Log.e(TAG, "Phone Does Not Support NFC");
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        // Foreground dispatch may only be active while the activity is resumed. It is removed here
        // before pausing and added again in onResume after super.onResume.
        disableForegroundDispatch(this, nfcAdapter);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableForegroundDispatch(this, nfcAdapter);
    }

}
