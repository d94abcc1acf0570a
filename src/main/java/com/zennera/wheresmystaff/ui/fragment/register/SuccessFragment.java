/*
 * This is the final registration screen, with a "got it" button and a "learn more" link. show()
 * puts a new instance into R.id.main_view under the tag "success_fragment", and isShown() looks up
 * that tag to tell whether the screen has been added. newInstance() stores the outcome passed in
 * as the "result" boolean argument.
 */
package com.zennera.wheresmystaff.ui.fragment.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennera.wheresmystaff.ui.activities.RegisterActivity;
import com.zennera.wheresmystaff_realtime.R;

public class SuccessFragment extends Fragment implements View.OnClickListener {
    private class ButtonHolder {
        public TextView gotIt;
        public TextView learnMore;

        public ButtonHolder(View view) {
            learnMore = (TextView) view.findViewById(R.id.tv_learn_more);
            gotIt  = (TextView) view.findViewById(R.id.tv_got_it);
        }
    }

    /**
     * putBoolean unboxes result, so passing null throws NullPointerException.
     */
    public static SuccessFragment newInstance(Boolean result){
        SuccessFragment fragment = new SuccessFragment();
        Bundle bundle = new Bundle(1);
        bundle.putBoolean("result", result);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void show(AppCompatActivity activity, Boolean result){
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Uses commit() rather than commitAllowingStateLoss, so it throws IllegalStateException if
        // called after the activity has saved its state.
        transaction.replace(R.id.main_view, newInstance(result), "success_fragment").commit();
    }

    /**
     * A fragment from a show() that was committed but not yet executed is not found by the tag
     * yet.
     */
    public static boolean isShown(AppCompatActivity activity){
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("success_fragment");
        return fragment!=null;
    }

    @Override
    public void onClick(View v) {
        // Tells the buttons apart by view id. "Learn more" opens the FORTH feature guide, and "got
        // it" finishes the hosting activity.
        switch (v.getId()){
            case R.id.tv_learn_more:
                 new RegisterActivity.FeatureGuideListener(getActivity(), RegisterActivity.FeatureGuideListener.FeatureGuide.FORTH).onClick(v);
                 break;
            case R.id.tv_got_it:
                 getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_final, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both buttons share this fragment as their click listener, and onClick tells them apart
        // by id.
        ButtonHolder buttonHolder = new ButtonHolder(view);
        buttonHolder.gotIt.setOnClickListener(this);
        buttonHolder.learnMore.setOnClickListener(this);
    }
}
