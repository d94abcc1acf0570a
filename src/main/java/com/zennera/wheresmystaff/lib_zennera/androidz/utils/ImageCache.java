/*
 * Maps an image name and extension to a file in the app's cache directory. exists and loadInto
 * read that file, while download only builds a DownloadTask that writes to it. The caller sets the
 * listener and then calls start, which spawns a new thread each time it is called.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.zennera.wheresmystaff.lib_zennera.core.callback.BiConsumer;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Images kept as <cacheDir>/<name>.<ext>.
 */
public class ImageCache {

    private static File file(Context context, String name, String ext) {
        return new File(context.getCacheDir(), name + "." + ext);
    }

    public static boolean exists(Context context, String name, String ext) {
        return file(context, name, ext).exists();
    }

    public static void loadInto(Context context, String name, String ext, ImageView view) {
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, so the view is
        // then left with no image.
        view.setImageBitmap(BitmapFactory.decodeFile(file(context, name, ext).getPath()));
    }

    /**
     * Nothing is fetched until start is called on the returned task.
     */
    public static DownloadTask download(Context context, String url, String name, String ext) {
        return new DownloadTask(url, name, file(context, name, ext));
    }

    /**
     * Fetches the image on a background thread and stores it as JPEG. After a successful download
     * the listener gets (name, bitmap) on the main thread; a failed one is only logged.
     */
    public static class DownloadTask {
        private final String url;
        private final String name;
        private final File target;
        /**
         * Set through setListener before start; it is read on the main thread only when the
         * download finishes.
         */
        private BiConsumer<String, Bitmap> listener;

        private DownloadTask(String url, String name, File target) {
            this.url = url;
            this.name = name;
            this.target = target;
        }

        public void setListener(BiConsumer<String, Bitmap> listener) {
            this.listener = listener;
        }

        public void start() {
            // A plain thread per call, so calling start twice downloads the image twice.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream in = new URL(url).openStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // decodeStream gives null for data it cannot decode; throwing sends that
                        // case to the log instead of writing a file.
                        if (bitmap == null) throw new IOException("not an image: " + url);
                        FileOutputStream out = new FileOutputStream(target);
                        // The file is always written as JPEG at quality 90, whatever ext was
                        // given.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.close();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener gets the bitmap decoded from the network, not a
                                // re-read of the saved file.
                                Callbacks.accept(listener, name, bitmap);
                            }
                        });
                    } catch (IOException e) {
                        Log.e("ImageCache", "download failed", e);
                    }
                }
            }).start();
        }
    }
}
