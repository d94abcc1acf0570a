/*
 * Contract for showing an image from a source of any type in an ImageView.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.image;

import android.widget.ImageView;

public interface ImageLoader {

    void display(ImageView imageView, Object url);

}
