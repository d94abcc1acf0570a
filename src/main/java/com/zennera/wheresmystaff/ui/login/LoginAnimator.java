/*
 * Plays the intro of the login screen. After a pause the logo shrinks and slides down, then the
 * login layout fades in, and a callback runs when the fade ends. start() posts the sequence onto
 * the root view's queue, and animateIn chains delayed Handler posts for each stage. The started
 * flag lets the sequence run at most once per animator.
 */
package com.zennera.wheresmystaff.ui.login;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.daimajia.androidanimations.library.YoYo;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.DisplayUtils;
import com.zennera.wheresmystaff.ui.cards.holders.KeyEntryHolder;
import com.zennera.wheresmystaff_realtime.R;

public class LoginAnimator{
    private KeyEntryHolder view;
    private YoYo.YoYoString task;
    /**
     * Set by the first animateIn. Any later start() returns without running its callback.
     */
    boolean started =false;
    private Activity activity;

    public LoginAnimator(KeyEntryHolder view, Activity activity){
        this.view = view;
        this.activity =activity;
    }

    /**
     * Timeline from the post: at 1500 ms the logo's scale drops by 0.6, from 1 to 0.4 when it
     * starts unscaled, and it moves down by ydpi pixels, about one inch, over 600 ms. At 1900 ms
     * the layout fades in over 700 ms, and the callback runs at about 2600 ms.
     */
    private void animateIn(final View rootView, final Runnable callback){
        if(started) return;
        started =true;
        final DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(activity);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.logo.animate().scaleXBy(-0.6f).scaleYBy(-0.6f).translationY(metrics.ydpi).setDuration(600).start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View v = rootView.findViewById(R.id.logInLayout);
                        v.setVisibility(View.VISIBLE);
                        AlphaAnimation anim = new AlphaAnimation(0.0f,1.0f);
                        anim.setDuration(700);
                        // fillAfter keeps the layout fully opaque once the fade ends.
                        anim.setFillAfter(true);
                        v.startAnimation(anim);
                        new Handler().postDelayed(callback,anim.getDuration());
                    }
                },400);
            }
        },1500);
    }

    private void onFinished(){

    }

    /**
     * Stops the YoYo task only when one is set and still running.
     */
    public void cancel(){
        if(task !=null && task.isRunning())task.stop();
    }

    /**
     * Posting onto view.root runs the sequence on the UI thread after work already queued there.
     * The caller's callback runs only when the activity reference is non-null.
     */
    public void start(final Runnable callback){
        Runnable r = new Runnable() {
            @Override
            public void run() {
                animateIn(view.root, new Runnable() {
                    @Override
                    public void run() {
                        if(activity!=null){
                            onFinished();
                            if(callback!=null) callback.run();
                        }
                    }
                });
            }
        };
        view.root.post(r);
    }
}
