package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

final class e {

    /**
     * a is the src resource id, b the background resource id, and c the freeze flag; 0 means no
     * resource.
     */
    static class a_2 {
        final int a;
        final int b;
        final boolean c;

        a_2(int resourceId, int backgroundId, boolean freezesAnimation) {
            this.a = resourceId;
            this.b = backgroundId;
            this.c = freezesAnimation;
        }
    }

    // resource types that may hold a GIF
    static final List<String> a = Arrays.asList("raw", "drawable", "mipmap");

    /**
     * Ratio of screen density to resource density. For example, a 160 dpi resource on a 480 dpi
     * screen gives 3.0. DENSITY_NONE gives 1.
     */
    static float a(@NonNull Resources resources, @DrawableRes @RawRes int id) {
        final TypedValue value = new TypedValue();
        resources.getValue(id, value, true);
        int densityDpi;
        int resourceDensity = value.density;
        if (resourceDensity == TypedValue.DENSITY_DEFAULT) {
            resourceDensity = DisplayMetrics.DENSITY_DEFAULT;
        } else if (resourceDensity == TypedValue.DENSITY_NONE) {
            resourceDensity = 0;
        }
        densityDpi = resources.getDisplayMetrics().densityDpi;
        return resourceDensity > 0 && densityDpi > 0 ? (float) densityDpi / resourceDensity : 1f;
    }

    /**
     * Tries to install the resource as a GIF as a side effect. Returns the id only for a listed
     * type that failed to load, and 0 otherwise, including on success.
     */
    private static int a(ImageView view, AttributeSet attrs, boolean isSrc) {
        int resourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", isSrc ? "src" : "background", 0);
        if (resourceId > 0) {
            String typeName = view.getResources().getResourceTypeName(resourceId);
            //noinspection ResourceType
            if (a.contains(typeName) && !e.a(view, isSrc, resourceId)) {
                return resourceId;
            }
        }
        return 0;
    }

    @NonNull
    static a_2 a(@NonNull ImageView imageView, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Null attributes and layout-editor previews load nothing and yield all zeros.
        if (attrs != null && !imageView.isInEditMode()) {
            int src = a(imageView, attrs, true);
            int bg = a(imageView, attrs, false);
            // the cast selects the View overload
            boolean freezesAnimation = a((View) imageView, attrs, defStyleAttr, defStyleRes);
            return new a_2(src, bg, freezesAnimation);
        }
        return new a_2(0, 0, false);
    }

    static boolean a(@NonNull View view, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, h.a_2.GifView, defStyleAttr, defStyleRes);
        boolean isFreeze = a.getBoolean(h.a_2.GifView_freezesAnimation, false);
        // The TypedArray must be recycled once the flag is read.
        a.recycle();
        return isFreeze;
    }

    /**
     * Returns false for a null uri or unreadable content, and leaves the image unchanged.
     */
    static boolean a(@NonNull ImageView imageView, Uri uri) {
        if (uri != null) {
            try {
                imageView.setImageDrawable(new b_2(imageView.getContext().getContentResolver(), uri));
                return true;
            } catch (IOException ignored) {
            }
        }
        return false;
    }

    static boolean a(@NonNull ImageView view, boolean isSrc, @DrawableRes @RawRes int resId) {
        Resources resources = view.getResources();
        if (resources != null) {
            try {
                b_2 gifDrawable = new b_2(resources, resId);
                if (isSrc) {
                    view.setImageDrawable(gifDrawable);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(gifDrawable);
                } else {
                    //noinspection deprecation
                    view.setBackgroundDrawable(gifDrawable);
                }
                return true;
            } catch (IOException | Resources.NotFoundException ignored) {
            }
        }
        return false;
    }
}
