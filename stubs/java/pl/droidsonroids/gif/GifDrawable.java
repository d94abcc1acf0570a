// Stand-in for android-gif-drawable's GifDrawable: the real one decodes and animates in native
// code, which cannot run here. Shows the first frame as BitmapFactory decodes
// it, or a plain light grey when it does not decode.
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class GifDrawable extends LayerDrawable {

    GifDrawable(Resources resources, int resId) throws IOException {
        super(new Drawable[]{frame(resources, BitmapFactory.decodeResource(resources, resId))});
    }

    GifDrawable(ContentResolver resolver, Uri uri) throws IOException {
        super(new Drawable[]{frame(null, decode(resolver.openInputStream(uri), uri))});
    }

    private static Bitmap decode(InputStream in, Uri uri) throws IOException {
        if (in == null) throw new FileNotFoundException(uri.toString());
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    private static Drawable frame(Resources resources, Bitmap bitmap) {
        return bitmap != null ? new BitmapDrawable(resources, bitmap) : new ColorDrawable(Color.LTGRAY);
    }
}
