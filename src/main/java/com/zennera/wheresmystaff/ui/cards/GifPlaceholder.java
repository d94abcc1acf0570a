/*
 * Fills a placeholder layout. On every call, the gif and text views are looked up by id under the
 * given root, so that root needs children with ids gif and text.
 */
package com.zennera.wheresmystaff.ui.cards;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.TextView;

import com.zennera.wheresmystaff_realtime.R;

import pl.droidsonroids.gif.GifImageView;

public class GifPlaceholder {
	private View view;

	public GifPlaceholder(View rootView) {
		this.view = rootView;
	}

	public void setGifResource(@DrawableRes int resource) {
		GifImageView gif = (GifImageView)this.view.findViewById(R.id.gif);
		gif.setImageResource(resource);
	}

	public void setMessage(String message) {
		TextView tv = (TextView)this.view.findViewById(R.id.text);
		tv.setText(message);
	}
}
