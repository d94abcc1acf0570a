/*
 * Lets an ImageView show GIFs named in its XML attributes, as a resource or a content Uri.
 * initImageView passes android:src and android:background through loadResource, which tries
 * setResource for raw, drawable and mipmap types, reads the freezesAnimation flag, and returns all
 * three in an InitResult. getDensityScale gives the device-to-resource density ratio.
 */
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

final class GifViewUtils {

    /**
     * The src resource id, the background resource id and the freeze flag; 0 means no resource.
     */
    static class InitResult {
        final int mSourceResId;
        final int mBackgroundResId;
        final boolean mFreezesAnimation;

        InitResult(int resourceId, int backgroundId, boolean freezesAnimation) {
            this.mSourceResId = resourceId;
            this.mBackgroundResId = backgroundId;
            this.mFreezesAnimation = freezesAnimation;
        }
    }

    // resource types that may hold a GIF
    static final List<String> SUPPORTED_RESOURCE_TYPE_NAMES = Arrays.asList("raw", "drawable", "mipmap");

    /**
     * The scale is device dpi over resource dpi. A default-density resource counts as 160 dpi, so
     * on a 480 dpi screen it scales by 3.0. A density-none resource, or a non-positive density on
     * either side, yields 1.
     */
    static float getDensityScale(@NonNull Resources resources, @DrawableRes @RawRes int id) {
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

    private static int loadResource(ImageView view, AttributeSet attrs, boolean isSrc) {
        int resourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", isSrc ? "src" : "background", 0);
        if (resourceId > 0) {
            String typeName = view.getResources().getResourceTypeName(resourceId);
            //noinspection ResourceType
            if (SUPPORTED_RESOURCE_TYPE_NAMES.contains(typeName) && !setResource(view, isSrc, resourceId)) {
                return resourceId;
            }
        }
        return 0;
    }

    @NonNull
    static InitResult initImageView(@NonNull ImageView imageView, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // With no attributes, or in the layout editor preview, nothing is loaded and every field
        // is zero or false.
        if (attrs != null && !imageView.isInEditMode()) {
            int src = loadResource(imageView, attrs, true);
            int bg = loadResource(imageView, attrs, false);
            boolean freezesAnimation = isFreezingAnimation(imageView, attrs, defStyleAttr, defStyleRes);
            return new InitResult(src, bg, freezesAnimation);
        }
        return new InitResult(0, 0, false);
    }

    static boolean isFreezingAnimation(@NonNull View view, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
        // Values resolve from attrs, then the default style attribute and style resource. The flag
        // defaults to false, and the TypedArray is recycled after the single read.
        TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs, R.styleable.GifView, defStyleAttr, defStyleRes);
        boolean isFreeze = typedArray.getBoolean(R.styleable.GifView_freezesAnimation, false);
        typedArray.recycle();
        return isFreeze;
    }

    static boolean setGifImageUri(@NonNull ImageView imageView, Uri uri) {
        // A null Uri, or an IOException while decoding, returns false and leaves the current
        // drawable unchanged.
        if (uri != null) {
            try {
                imageView.setImageDrawable(new GifDrawable(imageView.getContext().getContentResolver(), uri));
                return true;
            } catch (IOException ignored) {
            }
        }
        return false;
    }

    static boolean setResource(@NonNull ImageView view, boolean isSrc, @DrawableRes @RawRes int resId) {
        Resources resources = view.getResources();
        // Null Resources, a missing resource or a decoding failure all return false without
        // touching the view.
        if (resources != null) {
            try {
                GifDrawable gifDrawable = new GifDrawable(resources, resId);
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
