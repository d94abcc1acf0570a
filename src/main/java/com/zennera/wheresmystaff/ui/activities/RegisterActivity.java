/*
 * Runs a sign-up flow in a ViewPager of four retained step fragments, with a header image and
 * caption that change per page and next/previous buttons. onCreate looks the views up once into a
 * ViewHolder. setupPager then installs the adapter, the buttons, the header click and the page
 * callbacks, and the keyboard listener is added last. Step fragments report back through shared
 * callbacks that toggle the progress bar or advance the pager. The final button merges every
 * fragment's state into one string map and sends it to AppService.register, whose result
 * SuccessFragment shows. Pressing back always asks for confirmation first.
 */
package com.zennera.wheresmystaff.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.integration.setup.EmployeeServiceFactory;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.androidz.helpers.DialogHelper;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.EmailIntents;
import com.zennera.wheresmystaff.lib_zennera.androidz.util.KeyboardUtils;
import com.zennera.wheresmystaff.lib_zennera.androidz.helpers.FadeHelper;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.livelog.BaseLogFragment;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.views.pager.PagerImageLoader;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.views.pager.RegisterViewPager;
import com.zennera.wheresmystaff.ui.fragment.register.RegisterAccountFragment;
import com.zennera.wheresmystaff.ui.fragment.register.RegisterFirstFragment;
import com.zennera.wheresmystaff.ui.fragment.register.RegisterPasswordFragment;
import com.zennera.wheresmystaff.ui.fragment.register.RegisterPlanFragment;
import com.zennera.wheresmystaff.ui.fragment.register.SuccessFragment;
import com.zennera.wheresmystaff.ui.login.DialogFactory;
import com.zennera.wheresmystaff_realtime.R;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import java.util.HashMap;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Filled in onCreate before any listener that reads it is installed; null until then.
     */
    private ViewHolder views;

    private void setupPager() {
        views.pager.setAdapter(new RegisterPagerAdapter(getSupportFragmentManager()));
        views.pager.setPagingEnabled(false);
        // The "Done" label and RegisterClickListener are handed to the pager together with both
        // buttons; RegisterClickListener is what starts registration.
        views.pager.setupButtons(views.nextButton, views.prevButton, "Done", new RegisterClickListener());
        views.header.setOnClickListener(new FeatureButtonListener());
        setupPageContent();
        views.pager.addPageCallbacks(new PageChangeListener());
    }

    private void setupPageContent() {
        PagerImageLoader pagerImageLoader = new PagerImageLoader(new ImageLoader(), views.titledImage);
        // One image resource per page, in page order; the first two pages share the same drawable.
        pagerImageLoader.setResIds(R.drawable.drw_register_1, R.drawable.drw_register_1, R.drawable.drw_register_2, R.drawable.drw_register_3);
        views.pager.setImageTitle(pagerImageLoader);
        views.pager.bindTitles(views.content,
                new String[]{"",
                "10+ Features & more ",
                "2 ways to track employees",
                "All Data is securely stored in a cloud",
                "guarantee orderliness and controlled environment"});
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: only the confirm listener below reaches the default back
        // handling.
        new DialogHelper(this).show(DialogFactory.createConfirmDialog(this, "Are you sure you want to exit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Once SuccessFragment is up, confirming just closes this screen;
                        // otherwise MainActivity is started first, so the user lands there instead
                        // of on whatever was below.
                        if (!SuccessFragment.isShown(RegisterActivity.this))
                            startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                        // Calls the activity's default back behaviour, bypassing this override so
                        // the dialog is not shown again.
                        RegisterActivity.super.onBackPressed();
                    }
                }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        EmployeeServiceFactory.init(getApplicationContext());
        View v = findViewById(R.id.main_view);
        views = new ViewHolder(v);
        setupPager();
        // Registered after views is assigned, because HeaderVisibilityListener reads views.pager.
        KeyboardVisibilityEvent.setEventListener(this, new HeaderVisibilityListener());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Holds each view looked up once from the main layout, so listeners reach them without
     * repeated findViewById calls.
     */
    private static class ViewHolder {
        public RegisterViewPager pager;
        public Button nextButton, prevButton;
        public ImageView titledImage;
        public ProgressBar loadingProgress;
        public RelativeLayout header;
        public TextView headerTitle;
        public TextView content;
        public View navigationBar;

        public ViewHolder(View v) {
            pager = (RegisterViewPager) v.findViewById(R.id.pager);
            nextButton = (Button) v.findViewById(R.id.bt_next);
            prevButton = (Button) v.findViewById(R.id.bt_prev);
            titledImage = (ImageView) v.findViewById(R.id.iv_titledImage);
            loadingProgress = (ProgressBar) v.findViewById(R.id.pb_loading);
            header = (RelativeLayout) v.findViewById(R.id.header);
            headerTitle = (TextView) v.findViewById(R.id.tv_header_title);
            content = (TextView) v.findViewById(R.id.tv_content);
            navigationBar = v.findViewById(R.id.lt_navigation);
        }

        /**
         * onPageSelected uses this to hide the header on the first page and show it on arriving at
         * the second.
         */
        public void setHeaderVisible(boolean visible) {
            FadeHelper.fadeTo(header, visible, FadeHelper.Transition.FADE, View.GONE);
        }
    }

    private class HeaderVisibilityListener implements KeyboardVisibilityEventListener {
        @Override
        public void onVisibilityChanged(boolean opened) {
            // On the first page the header is left as onPageSelected set it; on any other page it
            // fades out while the keyboard is open and back in when it closes, e.g. on page 2 an
            // opening keyboard passes visible=false.
            if (views.pager.getCurrentItem() != 0)
                FadeHelper.fadeTo(views.header, !opened, FadeHelper.Transition.FADE, View.GONE);
        }
    }

    /**
     * Opens a FeatureGuide's URL through the Intent built by EmailIntents.viewUrl;
     * FeatureButtonListener calls onClick directly rather than registering it on a view.
     */
    public static class FeatureGuideListener implements View.OnClickListener {
        private FeatureGuide feature;
        private Activity activity;

        public FeatureGuideListener(Activity a, FeatureGuide f) {
            feature = f;
            activity = a;
        }

        @Override
        public void onClick(View v) {
            activity.startActivity(EmailIntents.viewUrl(feature.getUrl()));
        }


        /**
         * Each constant carries the guide URL opened for a page.
         */
        public enum FeatureGuide {
            FIRST("https://product-site.example/guide/en/features.php"),
            SECOND("https://product-site.example/guide/en/features.php"),
            THIRD("https://product-site.example/guide/en/features.php"),
            FORTH("https://product-site.example/guide/en/features.php");

            String url;

            FeatureGuide(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }
        }
    }

    private class FeatureButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FeatureGuideListener.FeatureGuide currentFeature;
            // Chooses the guide by page: page 1 gives FIRST, page 2 gives SECOND, and any other
            // page, such as 0 or 3, falls to THIRD.
            switch (views.pager.getCurrentItem()) {
                case 1:
                    currentFeature = FeatureGuideListener.FeatureGuide.FIRST;
                    break;
                case 2:
                    currentFeature = FeatureGuideListener.FeatureGuide.SECOND;
                    break;
                default:
                    currentFeature = FeatureGuideListener.FeatureGuide.THIRD;
            }
            // A short-lived FeatureGuideListener is built and invoked at once, so the
            // activity-starting code stays in one place.
            new FeatureGuideListener(RegisterActivity.this, currentFeature).onClick(v);
        }
    }

    public class RegisterPagerAdapter extends FragmentPagerAdapter {

        /**
         * One instance per page, kept for the adapter's lifetime and, being retained, across a
         * rotation. The order sets page order. The plan fragment must stay at index 0, because
         * onMiddlePage reads planName from getItem(0).
         */
        public BaseLogFragment[] fragments = new BaseLogFragment[]{
                new RegisterPlanFragment(),
                new RegisterFirstFragment(),
                new RegisterAccountFragment(),
                new RegisterPasswordFragment(),
        };


        public RegisterPagerAdapter(FragmentManager fm) {
            super(fm);

            // After a rotation the fragment manager gives back and shows the pages it holds (under
            // FragmentPagerAdapter's tags), so those take the place of the new ones; retained,
            // they keep what was entered.
            for (int i = 0; i < fragments.length; i++) {
                Fragment kept = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
                if (kept != null) fragments[i] = (BaseLogFragment) kept;
                fragments[i].setRetainInstance(true);
            }

            //bind fragment callbacks to control the loading view and auto slide
            linkCallbacks();
        }

        /**
         * Gives every fragment the same two callback objects. The constructor calls this after
         * swapping in retained fragments, so those fragments are rebound to callbacks that use
         * this activity's views rather than keeping the ones set before a rotation.
         */
        private void linkCallbacks() {
            Consumer<Boolean> progressCallback = new ProgressVisibilityCallback();
            Consumer<Void> nextPageCallback = new NextPageCallback();
            for (BaseLogFragment f : fragments) {
                f.callbacks.progressCallback = progressCallback;
                f.callbacks.nextPageCallback = nextPageCallback;
            }
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than a new fragment, so getItem(0) elsewhere
            // reads the live plan fragment's state.
            return fragments[position];
        }

        private class ProgressVisibilityCallback implements Consumer<Boolean> {
            @Override
            public void accept(Boolean visible) {
                // INVISIBLE keeps the bar's layout space, so showing and hiding it does not shift
                // the surrounding views.
                views.loadingProgress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }

        private class NextPageCallback implements Consumer<Void> {
            @Override
            public void accept(Void v) {
                // Lets a step fragment move the pager forward without the next button.
                views.pager.goNext();
            }
        }
    }

    private class PageChangeListener extends RegisterViewPager.PageCallbacks {

        /**
         * Position from the latest onPageScrolled; it is -1 until the first scroll, which matches
         * none of the checks in onPageSelected.
         */
        private int lastPosition = -1;

        @Override
        public void onFirstPage() {
            super.onFirstPage();

            //hide progress & navigation bar in first page
            views.loadingProgress.setVisibility(View.GONE);
            // The navigation bar stays gone on the first page; onMiddlePage makes it visible
            // again.
            views.navigationBar.setVisibility(View.GONE);
        }

        @Override
        public void onMiddlePage(int position) {
            super.onMiddlePage(position);
            views.navigationBar.setVisibility(View.VISIBLE);
            // Fragment 0 is the plan step, and the adapter returns its stored instance, so its
            // state holds what was chosen there.
            BaseLogFragment planFragment = (BaseLogFragment) ((FragmentPagerAdapter) views.pager.getAdapter()).getItem(0);

            //change title
            HashMap<String, Object> state = planFragment.getState();
            // Skips the title change on position 0 and while no planName is stored, leaving the
            // previous title in place.
            if (position > 0 && state != null && state.get("planName") != null)
                views.headerTitle.setText(state.get("planName").toString());

        }

        @Override
        public void onLastPage() {
            super.onLastPage();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // Kept so onPageSelected can tell which page the move came from.
            lastPosition = position;
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Only a move from page 1 down to a lower page hides the keyboard, e.g. lastPosition 1
            // and position 0; going from page 3 to 2 leaves it open.
            if (lastPosition > position && (lastPosition == 1))
                KeyboardUtils.hideKeyboard(RegisterActivity.this);

            // Page 0 always hides the header; page 1 shows it only when lastPosition is 0, so
            // other selections leave its visibility to the keyboard listener.
            if (position == 0)
                views.setHeaderVisible(false);
            else if (position == 1 && lastPosition == 0)
                views.setHeaderVisible(true);
        }
    }

    /**
     * Loads the pager's header images with Picasso without a placeholder. A Uri path is loaded as
     * it is; any other path is cast to an int resource id, like the ids given to setResIds.
     */
    private class ImageLoader implements com.zennera.wheresmystaff.lib_zennera.androidz.image.ImageLoader {
        @Override
        public void display(ImageView view, Object path) {
            (path instanceof Uri ?
                    Picasso.with(getApplicationContext()).load((Uri) path) :
                    Picasso.with(getApplicationContext()).load((int) path)).noPlaceholder().into
                    (view);
        }
    }

    private class RegisterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The keyboard is closed before the progress dialog appears.
            KeyboardUtils.hideKeyboard(RegisterActivity.this);
            FragmentPagerAdapter fragmentPagerAdapter = (FragmentPagerAdapter) views.pager.getAdapter();
            HashMap<String, String> data = new HashMap<>();

            // Merges the states of all pages in page order, so when two fragments store the same
            // key the later page's value wins; each value is stored as its toString.
            for (int i = 0; i < fragmentPagerAdapter.getCount(); i++) {
                BaseLogFragment fragment = (BaseLogFragment) fragmentPagerAdapter.getItem(i);
                HashMap<String, Object> state = fragment.getState();
                for (String key : state.keySet())
                    data.put(key, state.get(key).toString());
            }

            final DialogHelper progressDialog = new DialogHelper(RegisterActivity.this);
            progressDialog.showProgress("Registering...");
            // Fields are picked from the merged map by key; a key that no page stored is passed as
            // null.
            AppService.getInstance().register(
                    data.get("cpName"),
                    data.get("country"),
                    data.get("domainId"),
                    data.get("username"),
                    data.get("email"),
                    data.get("pass"),
                    data.get("planId"),
                    data.get("phone"),
                    "34.437295",
                    "35.830769",
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            // The progress dialog is dismissed before the result, true or false,
                            // goes to SuccessFragment.
                            progressDialog.dismiss();
                            SuccessFragment.show(RegisterActivity.this, aBoolean);
                        }
                    });
        }
    }

}
