/*
 * This is the first registration page, which collects a company name, a phone number and a domain
 * picked from a spinner. The domain list is fetched from AppService the first time the page
 * becomes visible to the user, and a loading entry is shown until the result arrives. isEnabled()
 * checks the form field by field and marks the first field that fails. getState() hands the values
 * to the host flow under "cpName", "phone" and "domainId". Both read the views that onViewCreated
 * looks up, so that method must run first.
 */
package com.zennera.wheresmystaff.ui.fragment.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class RegisterFirstFragment extends BaseLogFragment {
    private FormViews views;

    /**
     * The adapter's backing list. An ArrayAdapter built with a list adds to and removes from that
     * same list, so this list's size tells setUserVisibleHint whether a load has already started.
     */
    private ArrayList<IdObject> domains = new ArrayList<>();

    private ArrayAdapter<IdObject> adapter;
    /**
     * Both placeholder items use id 0, which isEnabled() treats as no domain chosen, so neither
     * placeholder can pass as a real selection.
     */
    private IdObject loadingItem = new IdObject(0, "Loading...");
    private IdObject selectDomainItem = new IdObject(0, "Select a domain");

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time. The
     * length check runs before the charAt calls and guarantees at least 8 characters, so charAt(1)
     * stays in range. Example: "+0412345678" passes the length and plus-sign checks but fails on
     * the leading zero. "+4412345678" gets through to InputValidator.isValidPhone.
     */
    @Override
    public boolean isEnabled() {
        if(views.companyName.getText().length()==0) {
            views.companyName.setError("Invalid company name");
            return false;
        }else if(InputValidator.hasSpecialCharacters(views.companyName.getText().toString())) {
            views.companyName.setError("Remove any special chars");
            return false;
        }else if(views.phone.getText().length()<8||views.phone.getText().length()>14){
            views.phone.setError("Phone number must be between 7 and 14 characters");
            return false;
        }else if(views.phone.getText().charAt(0)!='+') {
            views.phone.setError("Phone number start with +");
            return false;
        }else if(views.phone.getText().charAt(1)=='0'){
            views.phone.setError("Remove leading Zeros");
            return false;
        }else if(!InputValidator.isValidPhone(views.phone.getText().toString())){
            views.phone.setError("Invalid phone number");
            return false;
        }else if(((IdObject) views.domain.getSelectedItem()).getId()==0) {
            Toast.makeText(getActivity(), "Please choose a domain", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void reset() {

    }

    @Override
    public HashMap<String, Object> getState() {
        HashMap<String, Object> data = new HashMap<>(3);
        data.put("cpName", views.companyName.getText().toString());
        data.put("phone", views.phone.getText().toString());
        // A placeholder selection is reported as domainId 0.
        data.put("domainId", ((IdObject) views.domain.getSelectedItem()).getId());
        return data;
    }

    /**
     * Turns the progress callback on, initialises EmployeeServiceFactory with the activity, and
     * shows the loading entry before the request starts. When the result arrives, the loading
     * entry is swapped for "Select a domain", which is placed ahead of the fetched domains. The
     * spinner's first position is therefore the id-0 prompt, and progress is then turned off.
     */
    public void loadDomains(){
        com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks.accept(callbacks.progressCallback, true);
        EmployeeServiceFactory.init(getActivity());
        adapter.add(loadingItem);

        AppService.getInstance().fetchDomains(new Consumer<WebResult<List<IdObject>>>() {
            @Override
            public void accept(WebResult<List<IdObject>> result) {
                // When NullCheck.anyNull reports the adapter, both the list update and the
                // progress reset are skipped, so the progress callback stays on.
                if(!NullCheck.anyNull(adapter)) {
                    adapter.remove(loadingItem);
                    adapter.add(selectDomainItem);
                    com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks.accept(callbacks.progressCallback, false);
                    adapter.addAll(result.result);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_first, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View v = view.findViewById(R.id.main_view);
        views = new FormViews(v);

        // The adapter wraps the domains list directly, which is why adding items to the adapter
        // also grows domains.
        adapter = new ArrayAdapter<IdObject>(getActivity(), android.R.layout.simple_list_item_1, domains);
        views.domain.setAdapter(adapter);

        views.learnMore.setOnClickListener(new RegisterActivity.FeatureGuideListener(getActivity(),
                RegisterActivity.FeatureGuideListener.FeatureGuide.FIRST));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only while the list is empty. loadDomains adds the loading entry straight away, so
        // later visibility changes do not start a second fetch.
        if(isVisibleToUser){
            if(domains.size()==0) loadDomains();
        }
    }

    /**
     * Looks up the form's widgets inside the main_view child of the fragment layout.
     */
    private static class FormViews{
        public EditText companyName;
        public EditText phone;
        public Spinner domain;
        public TextView learnMore;

        public FormViews(View view) {
            companyName = (EditText) view.findViewById(R.id.et_cpName);
            phone = (EditText) view.findViewById(R.id.et_phone);
            domain = (Spinner) view.findViewById(R.id.sp_domain);
            learnMore = (TextView) view.findViewById(R.id.tv_learn_more);
        }
    }
}
