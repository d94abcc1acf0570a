package com.zennera.wheresmystaff.lib_external.views.swipe;

import android.view.View;

/**
 * The swipe of SwipeTouchListener with a different callback shape. On release past the
 * threshold, onReleased is called, then onBeforeSelect may veto (true) the selection; otherwise
 * onAnimationStart, and onSelected once the view has slid out. A swipe that is not completed
 * calls onCancel.
 */
public class SwipeListener extends SwipeTouchListener {

    public interface Callback {
        void onAnimationStart();

        boolean onBeforeSelect(View view, Object data, StatusView direction);

        void onSelected(View view, Object data, StatusView direction);

        void onReleased(View view, Object data, StatusView direction);

        void onCancel();
    }

    public SwipeListener(View view, Object data, final Callback callback) {
        super(view, data, new SwipeTouchListener.SwipeListener() {
            @Override
            public boolean canSwipe(View view, Object data, StatusView direction) {
                callback.onReleased(view, data, direction);
                if (callback.onBeforeSelect(view, data, direction)) return false;
                callback.onAnimationStart();
                return true;
            }

            @Override
            public void onTouchStart() {}

            @Override
            public void onTouchEnd() {
                callback.onCancel();
            }

            @Override
            public void onSwipe(View view, Object data, StatusView direction) {
                callback.onSelected(view, data, direction);
            }

            @Override
            public void onSwipeDirection(View view, Object data, StatusView direction) {}
        });
    }
}
