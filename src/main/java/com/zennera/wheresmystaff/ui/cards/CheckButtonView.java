/*
 * Wraps the check-in button, its background and an arrow image, all found under one root view.
 * bindSwipe puts a SwipeTouchListener on the button and adapts its events through the inner
 * SwipeCallbacks to two caller functions. One asks whether a swipe direction is allowed. The other
 * picks which arrow to animate when a touch starts. A long press and a finished swipe both go to
 * the same long-click callback, and the swipe direction tints the background.
 */
package com.zennera.wheresmystaff.ui.cards;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.zennera.wheresmystaff.lib_external.views.swipe.StatusView;
import com.zennera.wheresmystaff.lib_external.views.swipe.SwipeTouchListener;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.DeviceChecks;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Function;
import com.zennera.wheresmystaff_realtime.R;

public class CheckButtonView implements View.OnLongClickListener {

	public final Button checkButton;
	public final View background;
	public final ImageView arrow;

	/**
	 * Read only when an event fires, so it may be set before or after bindSwipe; it is shared by
	 * the long press and the finished swipe.
	 */
	private Consumer<View> longClickCallback;

	public CheckButtonView(View rootView) {
		this.checkButton = (Button)rootView.findViewById(R.id.btCheck);
		this.background = rootView.findViewById(R.id.btBackground);
		this.arrow = (ImageView)rootView.findViewById(R.id.ivArrow);

		// setZ exists only from Lollipop on, so older devices keep the arrow at its layout order;
		// on newer ones the raised Z draws it above its siblings.
		if(DeviceChecks.isAtLeast(Build.VERSION_CODES.LOLLIPOP))
			this.arrow.setZ(10);
	}

	public void setLongClickCallback(Consumer<View> callback) {
		this.longClickCallback = callback;
	}

	public void bindSwipe(Function<Boolean, StatusView> directionCallback, Function<Boolean, Void> checkedInCallback) {
		SwipeCallbacks swipeCallbacks = new SwipeCallbacks(directionCallback, checkedInCallback);
		// The object-data argument is null, so the objData and objectData parameters in
		// SwipeCallbacks always arrive as null.
		SwipeTouchListener listener = new SwipeTouchListener(this.checkButton, null, swipeCallbacks);
		this.checkButton.setOnTouchListener(listener);
		// The same button gets both the touch listener and this long-click listener, so a press
		// can end as a swipe or as a long click.
		this.checkButton.setOnLongClickListener(this);
	}

	public void setLabel(String label) {
		this.checkButton.setText(label);
	}

	@Override
	public boolean onLongClick(View view) {
		Callbacks.accept(longClickCallback, view);
		// Returning true consumes the long press whether or not a callback is set.
		return true;
	}

	/**
	 * Each bindSwipe call makes a fresh instance, and it reads the outer views and
	 * longClickCallback directly.
	 */
	private class SwipeCallbacks implements SwipeTouchListener.SwipeListener {

		private Function<Boolean, StatusView> directionCallback;
		private Function<Boolean, Void> checkedInCallback;

		public SwipeCallbacks(Function<Boolean, StatusView> directionCallback, Function<Boolean, Void> checkedInCallback) {
			this.directionCallback = directionCallback;
			this.checkedInCallback = checkedInCallback;
		}

		@Override
		public boolean canSwipe(View view, Object objData, StatusView statusView) {
			// The Boolean result is unboxed for the return, so directionCallback must not return
			// null.
			return this.directionCallback.apply(statusView);
		}

		@Override
		public void onTouchEnd() {}

		@Override
		public void onTouchStart() {
			Context context = checkButton.getContext();
			final Animation aRight = AnimationUtils.loadAnimation(context, R.anim.arrow_right);
			final Animation aLeft = AnimationUtils.loadAnimation(context, R.anim.arrow_left);

			arrow.setVisibility(View.VISIBLE);

			// checkedInCallback is queried with null. True shows the left arrow and animation; false
			// shows the right ones.
			if(this.checkedInCallback.apply(null)) {
				arrow.setImageResource(R.drawable.ic_arrow_left);
				arrow.startAnimation(aLeft);
			} else {
				arrow.setImageResource(R.drawable.ic_arrow_right);
				arrow.startAnimation(aRight);
			}

			// The Handler is tied to the calling thread's looper, the touch thread here. The hide
			// delay always uses the left animation's duration, even when the right one ran.
			new Handler().postDelayed(
					new Runnable() {
						@Override
						public void run() {
							arrow.setVisibility(View.INVISIBLE);
						}
					},
					aLeft.getDuration()
			);
		}

		@Override
		public void onSwipe(View view, Object objectData, StatusView statusView) {
			// A completed swipe in either direction calls the long-click callback with the swiped
			// view; the direction is not passed on.
			Callbacks.accept(longClickCallback, view);
		}

		@Override
		public void onSwipeDirection(View view, Object objectData, StatusView statusView) {
			// Only RIGHT gives the light green; LEFT and any other value give red.
			int color = statusView == StatusView.RIGHT ?
					R.color.zennera_green_light :
					R.color.zennera_red;

			background.setBackgroundResource(color);
		}
	}
}
