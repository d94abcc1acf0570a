/*
 * Shows an admin panel and an employee panel. Tapping one slides it out of place, fades the root
 * view's other children and shows a TutorialFragment for that user type in R.id.container; tapping
 * it again or pressing back slides it back, removes that page and fades the rest back in. isOpen,
 * the panel kept as the root view's tag and lastClickTime are shared between these steps. The
 * close button marks the tutorial finished and switches to MainActivity.
 */
package com.zennera.wheresmystaff.ui.fragment.tutorial;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.DisplayUtils;
import com.zennera.wheresmystaff.ui.activities.MainActivity;
import com.zennera.wheresmystaff_realtime.R;

public class MainTutoFragment extends Fragment implements View.OnClickListener {

    private long lastClickTime = 0;

    /**
     * Flipped on every slide; true while a panel is out and its tutorial page is shown or pending.
     */
    boolean isOpen = false;

    /**
     * Removes the page tagged "main_fragment" at once, then starts the 200 ms fade-in 200 ms
     * before delay ends; with the 500 ms slide the fade starts at 300 ms and ends with the slide.
     */
    private void fadeOutAndShowFragment(final View exceptView, long delay) {

        if (getChildFragmentManager().findFragmentByTag("main_fragment") != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            android.R.anim.fade_out,
                            android.R.anim.fade_out,
                            android.R.anim.fade_out,
                            android.R.anim.fade_out
                    )
                    .remove(getChildFragmentManager().findFragmentByTag("main_fragment"))
                    .commit();
        }


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    ViewGroup grp = (ViewGroup) getView();
                    for (int i = 0; i < grp.getChildCount(); i++) {
                        View v = grp.getChildAt(i);
                        if (v != exceptView && !(v instanceof FrameLayout)) {
                            v.animate().alpha(1f).setDuration(200).start();
                        }
                    }
                }
            }
        }, delay - 200);
    }

    /**
     * Enables or disables each direct child of the root view except the given panel and
     * FrameLayouts.
     */
    private void setOtherViewsEnabled(View exceptView, boolean enabled) {

        if (getView() != null) {
            ViewGroup grp = (ViewGroup) getView();
            for (int i = 0; i < grp.getChildCount(); i++) {
                View v = grp.getChildAt(i);
                if (v != exceptView && !(v instanceof FrameLayout)) {
                    v.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Fades the other non-FrameLayout children out over 200 ms at once and, after delay, puts the
     * page for the tapped panel into R.id.container: Admin for R.id.admin, Employee for anything
     * else.
     */
    private void fadeOutAndReplaceFragment(final View view, long delay) {

        if (getView() != null) {
            ViewGroup grp = (ViewGroup) getView();
            for (int i = 0; i < grp.getChildCount(); i++) {
                View v = grp.getChildAt(i);
                if (v != view && !(v instanceof FrameLayout)) {
                    v.animate().alpha(0f).setDuration(200).start();
                }
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped if back closed the panel in the meantime or the fragment has left its
                // activity; state loss is allowed, so a page added just after the state was saved
                // shows when the screen comes back.
                if (!isOpen || !isAdded()) return;
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left,
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                        )
                        .replace(
                                R.id.container,
                                TutorialFragment.newInstance(
                                        view.getId() == R.id.admin ? TutorialFragment.UserType.Admin
                                                : TutorialFragment.UserType.Employee
                                ),
                                "main_fragment"
                        )
                        .commitAllowingStateLoss();

            }
        }, delay);
    }

    /**
     * Stores the panel as the root tag for handleBack, flips isOpen and disables the other views
     * while open, then slides the panel for 500 ms and starts the matching fade.
     */
    private void animatePanel(View view, boolean closing) {
        // true: the open panel slides back, false: the panel slides away and the tutorial is shown

        if (getView() != null)
            getView().setTag(view);

        isOpen = !isOpen;
        setOtherViewsEnabled(view, !isOpen);

        // Offset is heightPixels minus its half, plus a quarter of the panel height, less the full
        // height for admin: with 1920 pixels and a 400-pixel employee panel, 960 + 100 = 1060, so
        // opening goes to -1060 and closing to 1060 + (-1060) = 0.
        ObjectAnimator slide = ObjectAnimator.ofFloat(
                view,
                "translationY",
                (closing ? 1 : -1) * (DisplayUtils.getDisplayMetrics(getActivity()).heightPixels - (DisplayUtils.getDisplayMetrics(getActivity()).heightPixels / 2)
                        + (view.getHeight() / 4) - ((view.getId() == R.id.admin) ? view.getHeight() : 0f)) + (closing ? view.getTranslationY() : 0f))
                .setDuration(500);
        slide.start();

        if (!closing) {
            // Opening passes 300 ms, so the page arrives before the slide ends; closing passes the
            // full 500 ms, from which the fade-in start is taken.
            fadeOutAndReplaceFragment(view, slide.getDuration() - 200);
        } else {
            fadeOutAndShowFragment(view, slide.getDuration());
        }
    }

    // prevent user from making 2 taps frequently
    private boolean canClick() {
        // cannot click twice within 500 milliseconds.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return false;
        }
        // Taps at 1000 ms and 1300 ms: the second is refused (300 < 500) and leaves lastClickTime
        // unchanged, so a tap at 1500 ms is accepted.
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Returns true whenever a panel is open, so the caller leaves back to this fragment; the panel
     * slides back only if the root view and its tag are present.
     */
    public boolean handleBack() {
        if (isOpen) {
            if (getView() != null && getView().getTag() != null) {
                animatePanel((View) getView().getTag(), true);
            }
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        if (!canClick())
            return;

        switch (v.getId()) {
            case R.id.admin:
            case R.id.employee:
                // isOpen doubles as the closing flag, so tapping the open panel closes it; the
                // other panel is disabled meanwhile.
                animatePanel(v, isOpen);
                break;
            case R.id.close:
                if (getActivity() != null) {
                    // The finished flag is stored before this activity finishes and MainActivity
                    // starts.
                    Preferences.getInstance().setTutorialFinished();
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), MainActivity.class));
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised here so onClick can use getInstance later.
        Preferences.init(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tuto_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.admin).setOnClickListener(this);
        view.findViewById(R.id.employee).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
    }
}
