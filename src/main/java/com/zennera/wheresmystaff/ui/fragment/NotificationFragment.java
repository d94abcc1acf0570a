/*
 * Shows a status panel with swipe, retry, fix and cancel actions inside a container of the host
 * activity. NotificationFragment.Builder.build() creates an instance. It stores the builder, which
 * holds the activity and container id, and copies the four callbacks into the fragment. show()
 * then replaces the container's content with the fragment, and dismiss() removes it again. When
 * the view is created, onViewCreated builds a ButtonPanel, gives it the callbacks held at that
 * moment, and then lets NotificationFragmentBuilder apply its values from the "data" argument. The
 * animation chosen with setEnterAnim also decides the exit animation that dismiss() uses.
 */
package com.zennera.wheresmystaff.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.AnimRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.zennera.wheresmystaff.lib_external.views.swipe.StatusView;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.ui.builders.NotificationFragmentBuilder;
import com.zennera.wheresmystaff.ui.cards.panel.ButtonPanel;
import com.zennera.wheresmystaff_realtime.R;

/**
 * Fragment for showing the status view.
 */

public class NotificationFragment extends Fragment {
    /**
     * Set only by Builder.build(). show() refuses to run while it is null, and show() and
     * dismiss() read the activity and container id through it each time they run.
     */
    private Builder builder;


    /**
     * The show transaction uses this resource for both its enter and exit animation, and
     * getExitAnim() derives the dismiss animation from it. The panel is recreated on each
     * onViewCreated and is null before the first view exists.
     */
    private int enterAnim = R.anim.enter; private ButtonPanel panel;

    /**
     * These callbacks are read once, in onViewCreated, when they are handed to the panel. A setter
     * called after the view exists changes the field but not the panel's current actions.
     */
    private Consumer<View> fixCallback;
    private Consumer<View> retryCallback;
    private Consumer<StatusView> statusCallback;
    private Consumer<View> cancelCallback;

    /**
     * Throws NullPointerException when the fragment was not made through Builder.build(), because
     * show() needs the activity and container id that the builder supplies.
     */
    private void checkInitialized(){
        if(builder==null) throw new NullPointerException("notification fragment is not initialized yet call notification.init");
    }

    /**
     * Maps each of the four known animations to its counterpart: enter gives exit and
     * enter_reverse gives exit_reverse, and the exit pair maps back to the enter pair. Any other
     * resource falls back to enter, so a fragment shown with enter leaves with exit.
     */
    @AnimRes
    private int getExitAnim(){
        switch (enterAnim){
            case R.anim.enter:
                return R.anim.exit;
            case R.anim.enter_reverse:
                return R.anim.exit_reverse;
            case R.anim.exit:
                return R.anim.enter;
            case R.anim.exit_reverse:
                return R.anim.enter_reverse;
            default:
                return R.anim.enter;
        }
    }

    public ButtonPanel getPanel() {
        return panel;
    }

    public void setEnterAnim(int enterAnim){
        this.enterAnim =enterAnim;
    }

    public void setStatusCallback(Consumer<StatusView> callback){
        this.statusCallback = callback;
    }


    /**
     * Does nothing while the activity is finishing. commitAllowingStateLoss lets the replace go
     * through even after the activity has saved its state.
     */
    public void show(Runnable runnable){
        checkInitialized();

        if(!builder.activity.isFinishing()){
            FragmentManager fm = builder.activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(enterAnim, enterAnim).replace(builder.containerId, this, "notification_container").commitAllowingStateLoss();
            if(runnable!=null && builder.activity!=null){
                // Handler() binds to the calling thread's Looper, so show() must be called from a
                // Looper thread such as the main thread. The runnable waits for the enter
                // animation's duration so that it runs about when the animation ends. For example,
                // a 300 ms enter animation delays it by 300 ms.
                Handler handler = new Handler();
                long dur = AnimationUtils.loadAnimation(builder.activity, enterAnim).getDuration();
                handler.postDelayed(runnable,dur);
            }
        }
    }

    /**
     * Removes the fragment only while it is visible and the activity is not finishing. It uses the
     * exit animation paired with enterAnim for both sides of the transaction.
     */
    public void dismiss() {
        if(!builder.activity.isFinishing() && isVisible()) {
            int anim = getExitAnim();
            final FragmentManager fm = builder.activity.getSupportFragmentManager();
            fm.beginTransaction()
                    .setCustomAnimations(anim, anim)
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }

    public void setCancelCallback(Consumer<View> cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    /**
     * Returns a NotificationFragmentBuilder bound to this fragment. The same type is what
     * onViewCreated reads back from the "data" argument.
     */
    public NotificationFragmentBuilder createBuilder(){
        return new NotificationFragmentBuilder(this);
    }

    public void setRetryCallback(Consumer<View> retryCallback) {
        this.retryCallback = retryCallback;
    }

    public void setFixCallback(Consumer<View> fixCallback) {
        this.fixCallback = fixCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_status, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new panel is built for every created view. It is wired with the callbacks and default
        // button labels first, so applyBuilder below runs last, after these defaults.
        panel = new ButtonPanel(view);
        panel.setLowerRightAction(cancelCallback);
        panel.setMiddleAction(retryCallback);
        panel.setFixAction(fixCallback);
        panel.setPrimaryAction(statusCallback);
        panel.views.swipeButton.setText(R.string.swipe_text);
        panel.views.middleButton.setText(R.string.button_retry_text);

        // NotificationFragmentBuilder sets the arguments before the view is created. A fragment
        // shown without them, or without a "data" entry, keeps what Builder.build() set.
        Bundle args = getArguments();
        Parcelable parcelable = args == null ? null : args.getParcelable("data");
        if(parcelable!=null){
            NotificationFragmentBuilder.applyBuilder(this, (NotificationFragmentBuilder) parcelable);
        }
    }


    /**
     * Collects the activity, the container id and the callbacks. Each build() call yields a new
     * fragment that keeps a reference to this same builder.
     */
    public static class Builder{
        private FragmentActivity activity;
        private int containerId;
        private Consumer<View> fixCallback;
        private Consumer<View> retryCallback;
        private Consumer<StatusView> statusCallback;
        private Consumer<View> cancelCallback;


        /**
         * Sets the activity from which to attach or remove the notification fragment
         */
        public NotificationFragment.Builder setActivity(FragmentActivity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * The id of the control where to attach the fragment to
         */
        public NotificationFragment.Builder setContainerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        /**
         * Invoked when an action is performed on the status view
         */
        public NotificationFragment.Builder setStatusCallback(Consumer<StatusView> callback){
            statusCallback = callback;
            return this;
        }

        public NotificationFragment.Builder setCancelCallback(Consumer<View> cancelCallback) {
            this.cancelCallback = cancelCallback;
            return this;
        }

        public NotificationFragment.Builder setFixCallback(Consumer<View> fixCallback) {
            this.fixCallback = fixCallback;
            return this;
        }

        public NotificationFragment.Builder setRetryCallback(Consumer<View> retryCallback) {
            this.retryCallback = retryCallback;
            return this;
        }

        /**
         * Callbacks are copied into the fragment at build time, so changing this builder's
         * callbacks afterwards does not reach a fragment already built. The activity and container
         * id, by contrast, are read through the builder whenever show() or dismiss() runs.
         */
        public NotificationFragment build(){
            NotificationFragment fragment = new NotificationFragment();
            fragment.builder =this;
            fragment.setCancelCallback(cancelCallback);
            fragment.setStatusCallback(statusCallback);
            fragment.setRetryCallback(retryCallback);
            fragment.setFixCallback(fixCallback);

            return fragment;
        }
    }


}
