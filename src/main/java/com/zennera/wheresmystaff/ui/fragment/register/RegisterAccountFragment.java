/*
 * Collects the username, email and country for one registration page and decides whether the page
 * may be left. isEnabled runs local checks in order and stops at the first failure, then hands
 * over to checkAvailability, which asks the server whether the username or email is taken. Because
 * that reply is asynchronous, moving on happens later through callbacks.nextPageCallback, not
 * through the return value. The checking and valid flags are shared by that request, its reply and
 * the text watchers. The country spinner is filled the first time the page becomes visible.
 */
package com.zennera.wheresmystaff.ui.fragment.register;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.core.objects.IdObject;
import com.zennera.wheresmystaff.integration.setup.EmployeeServiceFactory;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.util.InputValidator;
import com.zennera.wheresmystaff.lib_zennera.core.util.NullCheck;
import com.zennera.wheresmystaff.lib_zennera.core.net.WebResult;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.livelog.BaseLogFragment;
import com.zennera.wheresmystaff.ui.activities.RegisterActivity;
import com.zennera.wheresmystaff_realtime.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegisterAccountFragment extends BaseLogFragment {

    /**
     * Backing list of the country adapter, so adding to or removing from the adapter changes this
     * list; setUserVisibleHint relies on that to tell whether loading has started.
     */
    private ArrayList<IdObject> countries = new ArrayList<>();
    private ArrayAdapter<IdObject> adapter;
    private AccountViews views;

    // state of the username/email availability check, reset whenever either field changes
    private boolean checking = false;
    private boolean valid = false;

    /**
     * Starts at most one availability request and returns the current result, so the first call
     * always returns false. The page advances later through callbacks.nextPageCallback once the reply shows
     * both values free. After a reply, checking stays true, so later calls return the stored
     * result without a new request until an edit clears both flags.
     */
    private boolean checkAvailability() {
        if (!checking) {
            // Progress turns on here and off in the reply before the staleness check, so even a
            // dropped stale reply hides it.
            com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks.accept(callbacks.progressCallback, true);
            checking = true;
            final String username = views.username.getText().toString(), email = views.email.getText().toString();
            AppService.getInstance().checkAvailability(username,
                    email, new Consumer<Pair<Boolean, Boolean>>() {
                @Override
                public void accept(final Pair<Boolean, Boolean> pair) {
                    // The reply sets errors on the EditTexts, so it is handled on the UI thread. A
                    // reply that comes after the fragment has left its activity is dropped.
                    final Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks.accept(callbacks.progressCallback, false);
                            // A reply for values edited since the request is stale: it is dropped,
                            // and the next isEnabled() call asks again.
                            if (!username.equals(views.username.getText().toString()) || !email.equals(views.email.getText().toString()))
                                return;
                            // valid starts true and either taken flag turns it off, so with pair
                            // (false, true) only the email field gets an error and the page stays.
                            valid = true;

                            if (pair.first) {
                                valid = false;
                                views.username.setError("username exists");
                            }

                            if (pair.second) {
                                valid = false;
                                views.email.setError("email exists");
                            }

                            // Only a reply with both values free moves on; the isEnabled call that
                            // started the request has already returned false.
                            if (valid)
                                com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks.accept(callbacks.nextPageCallback, null);
                        }
                    });
                }
            });
        }

        return valid;
    }

    /**
     * The first failing check sets one error and returns false, so only one problem shows at a
     * time; the availability check runs only when all local checks pass.
     */
    @Override
    public boolean isEnabled() {
        if (views.username.getText().length() == 0) {
            views.username.setError("Invalid username");
            return false;
        }

        // Spaces are rejected apart from InputValidator's special characters, so a name like "john
        // doe" fails here with the same message.
        if (InputValidator.hasSpecialCharacters(views.username.getText().toString()) || views.username.getText().toString().contains(" ")) {
            views.username.setError("Remove any special characters");
            return false;
        }

        if (views.email.getText().length() == 0 || !InputValidator.isValidEmail(views.email.getText().toString())) {
            views.email.setError("Invalid email");
            return false;
        }

        // Both placeholders, "Loading..." and "Select a country", carry id 0, so this rejects the
        // page until a fetched country is chosen.
        if (((IdObject) views.country.getSelectedItem()).getId() == 0) {
            Toast.makeText(getActivity(), "Please choose a country", Toast.LENGTH_SHORT).show();
            return false;
        }

        return checkAvailability();
    }


    @Override
    public void reset() {

    }

    /**
     * Returns the values under "username", "email" and "country", the last being the selected
     * item's id rather than its label.
     */
    @Override
    public HashMap<String, Object> getState() {
        HashMap<String, Object> map = new HashMap<>(3);
        map.put("username", views.username.getText().toString());
        map.put("email", views.email.getText().toString());
        map.put("country", ((IdObject) views.country.getSelectedItem()).getId());
        return map;
    }

    private IdObject loadingItem = new IdObject(0, "Loading...");
    /**
     * Prompt that replaces the loading item and is added before the fetched countries, so it comes
     * first in the list.
     */
    private IdObject selectCountryItem = new IdObject(0, "Select a country");

    /**
     * Shows progress and a loading entry at once, then on the reply swaps that entry for the
     * prompt and appends the fetched list after it. EmployeeServiceFactory is initialised with the
     * activity before AppService fetches.
     */
    public void loadCountries() {
        com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks.accept(callbacks.progressCallback, true);

        EmployeeServiceFactory.init(getActivity());
        adapter.add(loadingItem);
        AppService.getInstance().fetchCountries(new Consumer<WebResult<List<IdObject>>>() {
            @Override
            public void accept(WebResult<List<IdObject>> response) {
                if (!NullCheck.anyNull(adapter)) {
                    adapter.remove(loadingItem);
                    adapter.add(selectCountryItem);

                    com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks.accept(callbacks.progressCallback, false);
                    adapter.addAll(response.result);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_second, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        views = new AccountViews(view.findViewById(R.id.main_view));
        // Built over countries itself, which is why countries.size() reflects what loadCountries
        // adds; it replaces the adapter AccountViews set on the spinner.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, countries);
        views.country.setAdapter(adapter);
        // Edits to either field clear the availability flags, so the next isEnabled call sends a
        // fresh request.
        views.email.addTextChangedListener(new ClearStateWatcher());
        views.username.addTextChangedListener(new ClearStateWatcher());
        views.learnMore.setOnClickListener(new RegisterActivity.FeatureGuideListener(
                getActivity(),
                RegisterActivity.FeatureGuideListener.FeatureGuide.SECOND
        ));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The first time the page is visible the list is empty and loading starts;
            // loadCountries adds the loading item at once, so later visibility changes, even
            // before the reply, do not fetch again.
            if (countries.size() == 0) loadCountries();
        }
    }

    /**
     * Holds the page's widgets found under R.id.main_view; the adapter it sets on the spinner is
     * replaced in onViewCreated.
     */
    private static class AccountViews {
        public EditText username;
        public EditText email;
        public Spinner country;
        public TextView learnMore;

        public AccountViews(View layout) {
            username = (EditText) layout.findViewById(R.id.et_username);
            email = (EditText) layout.findViewById(R.id.et_email);
            country = (Spinner) layout.findViewById(R.id.sp_countries);
            country.setAdapter(new ArrayAdapter(layout.getContext(), android.R.layout.simple_list_item_1));
            learnMore = (TextView) layout.findViewById(R.id.tv_learn_more);
        }
    }

    private class ClearStateWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any text change, including one made while a request is pending, lets
            // checkAvailability start a new request; the old reply is then dropped by its text
            // comparison.
            checking = false;
            valid = false;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
