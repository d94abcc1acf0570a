/*
 * Runs a four-page vertical tutorial whose pages are built for the user type held in the fragment
 * arguments. onViewCreated sets this fragment as the pager's touch and page listener and as the
 * skip button's click listener. onPageSelected, onClick and nextPage then move the pager, while
 * onTouch fades the controls during a drag. Page index 3 is the last page throughout: there the
 * dots hide, and the button records the tutorial as finished in Preferences and opens
 * MainActivity.
 */
package com.zennera.wheresmystaff.ui.fragment.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.ui.activities.MainActivity;
import com.zennera.wheresmystaff.ui.cards.ChildFader;
import com.zennera.wheresmystaff_realtime.R;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class TutorialFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {
    /**
     * The type travels in the arguments Bundle under the key "type", so it is still there when the
     * fragment is recreated; onCreate reads it back.
     */
    public static TutorialFragment newInstance(UserType type) {
        Bundle args = new Bundle();
        args.putSerializable("type", type);


        TutorialFragment fragment = new TutorialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the fragment tagged "main_fragment" only if it is a TutorialFragment; a missing
     * fragment or one of another class gives null.
     */
    public static TutorialFragment find(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag("main_fragment");
        return f != null && f instanceof TutorialFragment ? (TutorialFragment) f : null;
    }

    public enum UserType {Employee, Admin}

    private UserType type;
    private VerticalViewPager pager;
    private Button skipButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs arguments set through newInstance, and must run before onViewCreated hands the
        // type to the pager adapter.
        type = (UserType) getArguments().getSerializable("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tuto, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = (VerticalViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new TutorialPagerAdapter(getChildFragmentManager(), type));
        pager.setOnTouchListener(this);
        pager.setOnPageChangeListener(this);

        dotsIndicator = new ChildFader(view.findViewById(R.id.dots));
        dotsIndicator.fadeChildren(60, 0);

        skipButton = (Button) view.findViewById(R.id.skip);
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Index 3 is the fourth and last adapter page: there the dots hide and the button reads
        // "finish"; any earlier page restores the dots and "skip".
        if (position == 3) {
            dotsIndicator.getContainer().setVisibility(View.INVISIBLE);
            skipButton.setText("finish");
        } else {
            dotsIndicator.getContainer().setVisibility(View.VISIBLE);
            skipButton.setText("skip");
        }


    }

    @Override
    public void onClick(View v) {
        // On the last page the button ends the tutorial; on any other page it scrolls straight to
        // the last page instead. The activity check skips the finish step when the fragment is
        // detached.
        if (v.getId() == R.id.skip)
            if (pager.getCurrentItem() == 3) {
                if (getActivity() != null) {
                    Preferences.getInstance().setTutorialFinished();
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), MainActivity.class));
                }
            } else
                pager.setCurrentItem(3, true);
    }

    /**
     * Does nothing before the view exists, when pager is still null, or when already on the last
     * page.
     */
    public void nextPage() {
        if (pager != null && pager.getCurrentItem() < 3)
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    /**
     * All four page fragments are created once in the constructor, and getItem returns those same
     * instances; getCount must match the array length and the last-page index 3 used above.
     */
    private class TutorialPagerAdapter extends FragmentStatePagerAdapter {
        Fragment[] pages;

        public TutorialPagerAdapter(FragmentManager fm, UserType type) {
            super(fm);

            pages = new Fragment[4];
            pages[0] = TutorialFirstFragment.newInstance(type);
            pages[1] = TutorialSecondFragment.newInstance(type);
            pages[2] = TutorialThirdFragment.newInstance(type);
            pages[3] = TutorialLastFragment.newInstance(type);
        }

        @Override
        public Fragment getItem(int position) {
            return pages[position];
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    private ChildFader dotsIndicator;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        float alpha;
        long duration;

        // Down fades the dots and button out in 100 ms, and up fades them back in over 400 ms; any
        // other action returns before animating.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            alpha = 0f;
            duration = 100;

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            alpha = 1f;
            duration = 400;

        } else
            return false;

        dotsIndicator.getContainer().animate().alpha(alpha).setDuration(duration).start();
        skipButton.animate().alpha(alpha).setDuration(duration).start();

        // Returning false leaves the event unconsumed, so the pager still scrolls.
        return false;
    }
}
