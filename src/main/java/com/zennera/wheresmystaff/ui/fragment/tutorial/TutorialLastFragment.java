/*
 * Final tutorial page: a tap on either of its two buttons marks the tutorial finished, then opens
 * a web page or, for Employee on the start button, starts MainActivity. The type from its
 * arguments also changes the info button text and hides the more-info button for every type but
 * Admin.
 */
package com.zennera.wheresmystaff.ui.fragment.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.EmailIntents;
import com.zennera.wheresmystaff.ui.activities.MainActivity;
import com.zennera.wheresmystaff_realtime.R;

public class TutorialLastFragment extends Fragment implements View.OnClickListener {

    private TutorialFragment.UserType type;

    public static TutorialLastFragment newInstance(TutorialFragment.UserType userType) {
        Bundle args = new Bundle();
        args.putSerializable("type", userType);
        TutorialLastFragment fragment = new TutorialLastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Stored before the switch, so the tutorial counts as finished even when a button only
        // opens a web page.
        Preferences.getInstance().setTutorialFinished();

        String address;
        switch (view.getId()) {
            case R.id.moreInfo:
                address = "https://www.tracker-site.example/guide/en/home.php";
                startActivity(EmailIntents.viewUrl(address));
                break;

            case R.id.startNow:
                // Admin opens the site through EmailIntents.viewUrl; Employee starts MainActivity
                // and finishes this activity.
                switch (type) {
                    case Admin:
                        address = "https://www.tracker-site.example/";
                        startActivity(EmailIntents.viewUrl(address));
                        break;
                    case Employee:
                        // start employee activity
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        getActivity().finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised here, before any click can call getInstance.
        Preferences.init(getActivity());
        type = (TutorialFragment.UserType) getArguments().getSerializable("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tuto_last, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (type == TutorialFragment.UserType.Employee) {
            // Only Employee relabels btInfo; Admin keeps the layout's text.
            Button info = (Button) view.findViewById(R.id.btInfo);
            info.setText(R.string.tuto_employee_last_tutorial_info);
        }

        view.findViewById(R.id.startNow).setOnClickListener(this);
        view.findViewById(R.id.moreInfo).setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space in the layout when it is hidden.
        view.findViewById(R.id.moreInfo).setVisibility(
                type == TutorialFragment.UserType.Admin ? View.VISIBLE : View.INVISIBLE
        );
    }
}
