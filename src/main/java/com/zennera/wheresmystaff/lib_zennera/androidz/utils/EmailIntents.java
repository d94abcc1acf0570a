package com.zennera.wheresmystaff.lib_zennera.androidz.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents for mail, web pages, the store page and the app's system settings.
 */
public class EmailIntents {

    /**
     * A chooser, titled title, over a mail to a single address.
     */
    public static Intent build(String to, String subject, String body, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return Intent.createChooser(intent, title);
    }

    public static Intent viewUrl(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * The https store address opens the store app when installed and the browser otherwise.
     */
    public static Intent storeIntent(String packageName) {
        return viewUrl("https://play.google.com/store/apps/details?id=" + packageName);
    }

    public static Intent appSettings(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }
}
