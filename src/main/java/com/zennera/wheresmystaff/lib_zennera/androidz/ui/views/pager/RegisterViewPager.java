/*
 * A ViewPager for step-by-step flows, driven by next and back buttons, whose swipe paging can be
 * switched off. addPageCallbacks turns a PageCallbacks into a page change listener that also
 * reports whether the selected page is the first, last or a middle one. setupButtons, bindTitles
 * and setImageTitle build on it. The next button first checks a BaseLogFragment page's isEnabled,
 * and on the last page it runs a supplied finish action instead of advancing.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.ui.views.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennera.wheresmystaff.lib_zennera.androidz.ui.livelog.BaseLogFragment;

public class RegisterViewPager extends ViewPager {

    private Button nextButton;
    private Button backButton;
    /**
     * When false, both touch overrides return false, so swipes do nothing, while goNext and
     * goPrevious still move pages.
     */
    private boolean pagingEnabled = true;

    public RegisterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * The callbacks run only on page selection, so the buttons keep their layout state until the
     * first page change.
     */
    public void setupButtons(Button next, Button back, final CharSequence finishLabel, final View.OnClickListener finishClick) {
        this.nextButton = next;
        this.backButton = back;

        nextButton.setOnClickListener(new NavigationClickListener());
        backButton.setOnClickListener(new BackClickListener());

        addPageCallbacks(new PageCallbacks() {
            @Override
            public void onFirstPage() {
                super.onFirstPage();
                nextButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                // The listener is replaced on each page, so leaving the last page drops the finish
                // action and restores plain advancing.
                nextButton.setOnClickListener(new NavigationClickListener());
                nextButton.setText("Next");
            }

            @Override
            public void onMiddlePage(int position) {
                super.onMiddlePage(position);
                nextButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                nextButton.setOnClickListener(new NavigationClickListener());
                nextButton.setText("Next");
            }

            // Back visibility stays as the previous page left it. In a two-page pager, for
            // example, coming from page 0 it stays hidden.
            @Override
            public void onLastPage() {
                super.onLastPage();
                nextButton.setText(finishLabel);
                nextButton.setOnClickListener(new NavigationClickListener(finishClick));
            }
        });
    }

    public void bindTitles(final TextView titleView, final String[] titles) {
        addPageCallbacks(new PageCallbacks() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Titles wrap by modulo, so with 3 titles page 4 shows titles[1]; an empty array
                // throws ArithmeticException.
                titleView.setText(titles[position % titles.length]);
            }
        });
    }

    public boolean goNext() {
        // With 5 pages and current item 4, index 5 is not below 5, so the method returns false and
        // the page stays.
        int index = getCurrentItem() + 1;
        if (index < getAdapter().getCount()) {
            setCurrentItem(index);
            return true;
        }
        return false;
    }

    public boolean goPrevious() {
        int index = getCurrentItem() - 1;
        if (index >= 0) {
            setCurrentItem(index);
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onTouchEvent(event);
    }

    public void setImageTitle(final PagerImageLoader loader) {
        // The current image is shown at once, because the selection callback fires only on later
        // changes.
        loader.showImage(getCurrentItem());
        addPageCallbacks(new PageCallbacks() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                loader.showImage(position);
            }
        });
    }

    public void addPageCallbacks(final PageCallbacks callbacks) {
        // Each call adds another listener and keeps the earlier ones.
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                callbacks.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                callbacks.onPageSelected(position);

                // Position 0 is checked first, so a one-page adapter reports onFirstPage and never
                // onLastPage.
                if (position == 0) {
                    callbacks.onFirstPage();
                } else if (position == getAdapter().getCount() - 1) {
                    callbacks.onLastPage();
                } else {
                    callbacks.onMiddlePage(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                callbacks.onPageScrollStateChanged(state);
            }
        });
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    /**
     * The empty defaults let callers override only the hooks they need.
     */
    public static class PageCallbacks extends ViewPager.SimpleOnPageChangeListener {

        public void onFirstPage() {

        }

        public void onMiddlePage(int position) {

        }

        public void onLastPage() {

        }
    }

    private class NavigationClickListener implements OnClickListener {
        OnClickListener delegate;

        public NavigationClickListener() {

        }

        public NavigationClickListener(OnClickListener onClickListener) {
            this.delegate = onClickListener;
        }

        @Override
        public void onClick(View v) {
            // The adapter must be a FragmentPagerAdapter, or this cast throws ClassCastException.
            Fragment page = ((FragmentPagerAdapter) getAdapter()).getItem(getCurrentItem());
            if (page instanceof BaseLogFragment) {
                BaseLogFragment logFragment = (BaseLogFragment) page;
                // A disabled BaseLogFragment page is reset, and this click neither advances nor
                // runs the finish action.
                if (!logFragment.isEnabled()) {
                    logFragment.reset();
                    return;
                }
            }
            // A delegate, set only for the last page, replaces goNext.
            if (delegate != null) {
                delegate.onClick(v);
                return;
            }
            goNext();
        }
    }

    private class BackClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            goPrevious();
        }
    }
}
