/*
 * Validates the password page and passes the chosen password on through getState. isEnabled checks
 * length, then strength, then that the confirmation matches, setting an error on the first field
 * that fails and returning false; it returns true only when all three pass.
 */
package com.zennera.wheresmystaff.ui.fragment.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zennera.wheresmystaff.lib_zennera.core.util.InputValidator;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.livelog.BaseLogFragment;
import com.zennera.wheresmystaff.ui.activities.RegisterActivity;
import com.zennera.wheresmystaff_realtime.R;

import java.util.HashMap;

public class RegisterPasswordFragment extends BaseLogFragment {
    private PasswordViews views;

    @Override
    public boolean isEnabled() {
        // Both bounds are inclusive: 6 and 18 characters pass, while "Ab1cd" (5) or any
        // 19-character value is rejected before strength is checked.
        if (views.password.getText().toString().length() < 6 || views.password.getText().toString().length() > 18) {
            views.password.setError("password should contains between 6 and 18 characters");
            return false;
        }

        if (!InputValidator.isStrongPassword(views.password.getText().toString())) {
            views.password.setError("password should contains " +
                    " at least 1 Uppercase Alphabet, 1 Lowercase Alphabet and 1 Number");
            return false;
        }

        // Matching is checked last, so the confirm field gets an error only once the password
        // itself is acceptable.
        if (!views.password.getText().toString().equals(views.confirmPassword.getText().toString())) {
            views.confirmPassword.setError("password doesn't match");
            return false;
        }

        return true;
    }

    @Override
    public void reset() {

    }

    /**
     * Only the password is returned, under "pass"; the confirmation is not included.
     */
    @Override
    public HashMap<String, Object> getState() {
        HashMap<String, Object> map = new HashMap<>(1);
        map.put("pass", views.password.getText().toString());
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_third, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        views = new PasswordViews(view.findViewById(R.id.main_view));
        // The link opens the THIRD feature guide.
        views.learnMore.setOnClickListener(new RegisterActivity.FeatureGuideListener(
                getActivity(),
                RegisterActivity.FeatureGuideListener.FeatureGuide.THIRD
        ));
    }

    /**
     * Looks up both password fields and the guide link under R.id.main_view.
     */
    private static class PasswordViews {
        public EditText password, confirmPassword;
        public TextView learnMore;

        public PasswordViews(View layout) {
            password = (EditText) layout.findViewById(R.id.et_pass);
            confirmPassword = (EditText) layout.findViewById(R.id.et_rePass);
            learnMore = (TextView) layout.findViewById(R.id.tv_learn_more);
        }
    }
}
