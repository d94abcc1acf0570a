/*
 * Gathers how a notification panel should look, namely message, colours, which controls show and
 * enter animation, plus a delay, and applies them to one NotificationFragment. show and
 * showWithCallback wait out the delay on a Handler, set the animation, and put the builder itself
 * into the fragment's arguments under "data" before showing it. applyBuilder copies the fields
 * into the panel's state values. updateFragment and applyThenDismiss reuse the same fields to
 * change or close a fragment already on screen. Only the look fields go into the parcel; the
 * fragment and the delay do not.
 */
package com.zennera.wheresmystaff.ui.builders;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennera.wheresmystaff.ui.fragment.NotificationFragment;
import com.zennera.wheresmystaff_realtime.R;

public class NotificationFragmentBuilder  implements Parcelable {
    /**
     * A builder rebuilt from a parcel has no fragment and a delay of 0, since neither is written.
     */
    public static final Creator<NotificationFragmentBuilder> CREATOR = new Creator<NotificationFragmentBuilder>() {
        @Override
        public NotificationFragmentBuilder createFromParcel(Parcel in) {
            return new NotificationFragmentBuilder(in);
        }

        @Override
        public NotificationFragmentBuilder[] newArray(int size) {
            return new NotificationFragmentBuilder[size];
        }
    };
    private NotificationFragment fragment;
    /**
     * Defaults are black background, white text, all four flags off and R.anim.enter as the enter
     * animation.
     */
    private int backgroundColor = Color.BLACK;
    private int delay;
    private int textColor = Color.WHITE;
    private String message;
    private  boolean swipeable = false;
    private boolean cancellable = false, fixable = false, retryable = false;
    private int enterAnim = R.anim.enter;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misreads every later field.
     */
    protected NotificationFragmentBuilder(Parcel in) {
        message = in.readString();
        backgroundColor = in.readInt();
        textColor = in.readInt();
        swipeable = in.readByte() != 0;
        cancellable = in.readByte() != 0;
        fixable = in.readByte() != 0;
        retryable = in.readByte() != 0;
        enterAnim = in.readInt();
    }

    public NotificationFragmentBuilder(NotificationFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Maps each flag to a panel state: cancellable drives the lower-right control and retryable
     * the middle one. enterAnim and delay are not applied here.
     */
    public static void applyBuilder(NotificationFragment target, NotificationFragmentBuilder data) {
        target.getPanel().state.messageState.setValue(data.getMessage());
        target.getPanel().state.backgroundState.setValue(data.getBackgroundColor());
        target.getPanel().state.swipeVisibleState.setValue(data.isSwipeable());
        target.getPanel().state.lowerRightVisibleState.setValue(data.isCancellable());
        target.getPanel().state.fixVisibleState.setValue(data.isFixable());
        target.getPanel().state.middleVisibleState.setValue(data.isRetryable());
        target.getPanel().state.textColorState.setValue(data.getTextColor());
    }

    public NotificationFragmentBuilder setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    public NotificationFragmentBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public NotificationFragmentBuilder setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public void showWithCallback(final Runnable callback) {
        // A no-argument Handler posts to the calling thread's Looper, so this must run on a thread
        // that has one. The delay is in milliseconds, and 0 runs the task on the next pass of the
        // queue.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.setEnterAnim(enterAnim);
                Bundle bundle = new Bundle();
                // The fragment receives this builder's parcelled look under "data".
                bundle.putParcelable("data", NotificationFragmentBuilder.this);
                fragment.setArguments(bundle);
                fragment.show(callback);
            }
        }, delay);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public NotificationFragmentBuilder setEnterAnim(int enterAnim) {
        this.enterAnim = enterAnim;
        return this;
    }

    public NotificationFragmentBuilder setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public NotificationFragmentBuilder setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public NotificationFragmentBuilder setFixable(boolean fixable) {
        this.fixable = fixable;
        return this;
    }

    public NotificationFragmentBuilder setRetryable(boolean retryable) {
        this.retryable = retryable;
        return this;
    }

    public boolean isSwipeable() {
        return swipeable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public boolean isFixable() {
        return fixable;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public void show() {
        // The null callback is passed on unchanged to fragment.show.
        showWithCallback(null);
    }

    public void applyThenDismiss() {
        // The new look is applied at once and only the dismissal waits for the delay, so the
        // changed panel stays visible that long first.
        applyBuilder(fragment, this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.dismiss();
            }
        }, delay);
    }

    public void updateFragment() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been removed during the wait; in that case nothing is
                // applied.
                if (fragment.isAdded())
                    applyBuilder(fragment, NotificationFragmentBuilder.this);
            }
        }, delay);
    }

    /**
     * Booleans go out as single bytes, 1 for true, and are read back as true for any non-zero
     * byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeInt(backgroundColor);
        dest.writeInt(textColor);
        dest.writeByte((byte) (swipeable ? 1 : 0));
        dest.writeByte((byte) (cancellable ? 1 : 0));
        dest.writeByte((byte) (fixable ? 1 : 0));
        dest.writeByte((byte) (retryable ? 1 : 0));
        dest.writeInt(enterAnim);
    }
}
