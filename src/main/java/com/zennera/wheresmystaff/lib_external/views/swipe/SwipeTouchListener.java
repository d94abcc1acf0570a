package com.zennera.wheresmystaff.lib_external.views.swipe;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a view be dragged sideways. While dragging, the view follows the finger and the direction
 * is reported. Released past a third of its width (and allowed by canSwipe), the view slides out,
 * comes back in place and onSwipe is called; otherwise it snaps back. Touches are not consumed
 * until a drag starts, so clicks and long clicks on the view still work.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    public interface SwipeListener {
        boolean canSwipe(View view, Object data, StatusView direction);

        void onTouchStart();

        void onTouchEnd();

        void onSwipe(View view, Object data, StatusView direction);

        void onSwipeDirection(View view, Object data, StatusView direction);
    }

    private static final long ANIMATION_MS = 200;

    private final View view;
    private final Object data;
    private final SwipeListener listener;
    private final int touchSlop;

    private float downX;
    private boolean dragging;
    private StatusView direction;

    public SwipeTouchListener(View view, Object data, SwipeListener listener) {
        this.view = view;
        this.data = data;
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float dx = event.getRawX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                dragging = false;
                direction = null;
                listener.onTouchStart();
                return false;

            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    // The view stops seeing this gesture: clear its pressed state and pending long click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(cancel);
                    cancel.recycle();
                    if (view.getParent() != null) view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (!dragging) return false;
                view.setTranslationX(dx);
                StatusView current = dx > 0 ? StatusView.RIGHT : StatusView.LEFT;
                if (current != direction) {
                    direction = current;
                    listener.onSwipeDirection(view, data, current);
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    listener.onTouchEnd();
                    return false;
                }
                dragging = false;
                final StatusView released = dx > 0 ? StatusView.RIGHT : StatusView.LEFT;
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(dx) > view.getWidth() / 3f
                        && listener.canSwipe(view, data, released)) {
                    view.animate().translationX(released == StatusView.RIGHT ? view.getWidth() : -view.getWidth())
                            .alpha(0f).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setTranslationX(0);
                            view.setAlpha(1f);
                            listener.onSwipe(view, data, released);
                        }
                    });
                } else {
                    view.animate().translationX(0).setDuration(ANIMATION_MS);
                    listener.onTouchEnd();
                }
                return true;
        }
        return dragging;
    }
}
