// Stand-in for android-gif-drawable (pl.droidsonroids.gif.GifImageView): that library decodes GIFs
// in native code, which cannot run here. An ImageView usable from XML; src/background resources
// and setImageResource go through e.java, which installs the stand-in drawable b_2 (the first
// frame, not animated).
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

    /** b_2 does not animate, so the freeze flag (result.c) has nothing to act on. */
    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // e.a returns the ids that did not load as a GIF; those are set as plain resources.
        e.a_2 result = e.a(this, attrs, defStyle, 0);
        if (result.a > 0) super.setImageResource(result.a);
        if (result.b > 0) super.setBackgroundResource(result.b);
    }

    @Override
    public void setImageResource(int resId) {
        if (!e.a(this, true, resId)) super.setImageResource(resId);
    }
}
