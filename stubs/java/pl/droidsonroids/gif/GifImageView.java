// Stand-in for android-gif-drawable (pl.droidsonroids.gif.GifImageView): that library decodes GIFs
// in native code, which cannot run here. An ImageView usable from XML; src/background resources
// and setImageResource go through GifViewUtils, which installs the stand-in GifDrawable (the
// first frame, not animated).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** GifDrawable does not animate, so the freeze flag (mFreezesAnimation) has nothing to act on. */
    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initImageView returns the ids that did not load as a GIF; those are set as plain resources.
        GifViewUtils.InitResult result = GifViewUtils.initImageView(this, attrs, defStyle, 0);
        if (result.mSourceResId > 0) super.setImageResource(result.mSourceResId);
        if (result.mBackgroundResId > 0) super.setBackgroundResource(result.mBackgroundResId);
    }

    @Override
    public void setImageResource(int resId) {
        if (!GifViewUtils.setResource(this, true, resId)) super.setImageResource(resId);
    }
}
