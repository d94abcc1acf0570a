/*
 * Shows the image for a pager position in a single ImageView through ImageLoader, taking it from
 * resource ids or, when none are set, from URIs.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.ui.views.pager;

import android.net.Uri;
import android.widget.ImageView;

import com.zennera.wheresmystaff.lib_zennera.androidz.image.ImageLoader;

public class PagerImageLoader {

    private ImageView imageView;
    private ImageLoader loader;
    private Uri[] uris;
    private int[] resIds;

    public PagerImageLoader(ImageLoader loader, ImageView imageView) {
        this.imageView = imageView;
        this.loader = loader;
    }

    private void loadImage(int position, int type) {
        // Type 0 reads resIds, otherwise uris. An out-of-range position, such as 3 with three ids,
        // is ignored and the current image stays.
        if (position >= 0 && position < (type == 0 ? resIds.length : uris.length)) {
            loader.display(imageView, type == 0 ? resIds[position] : uris[position]);
        }
    }

    public void showImage(int position) {
        int type;
        // Resource ids win when both sources are set.
        if (resIds != null) {
            type = 0;
        } else if (uris != null) {
            type = 1;
        } else {
            throw new RuntimeException("no image available");
        }
        loadImage(position, type);
    }

    public void setResIds(int... resIds) {
        this.resIds = resIds;
    }
}
