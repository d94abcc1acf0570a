/*
 * Shows the first tutorial page for one user type, picking the animation and message from the type
 * given to newInstance; a tap anywhere on the page advances the enclosing TutorialFragment.
 */
package com.zennera.wheresmystaff.ui.fragment.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennera.wheresmystaff.ui.cards.GifPlaceholder;
import com.zennera.wheresmystaff_realtime.R;

public class TutorialFirstFragment extends Fragment implements View.OnClickListener {

    private TutorialFragment.UserType type;

    /**
     * The type travels in the arguments Bundle under "type", so it is available again when the
     * system recreates the fragment.
     */
    public static TutorialFirstFragment newInstance(TutorialFragment.UserType userType) {
        Bundle args = new Bundle();
        args.putSerializable("type", userType);
        TutorialFirstFragment fragment = new TutorialFirstFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {

        // The TutorialFragment is looked up through the parent fragment's manager; if none is
        // found the tap does nothing.
        TutorialFragment fragment = TutorialFragment.find(getParentFragment().getFragmentManager());
        if (fragment != null) {
            fragment.nextPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, which runs before onViewCreated uses it.
        type = (TutorialFragment.UserType) getArguments().getSerializable("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tuto_first, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(this);

        GifPlaceholder placeholder = new GifPlaceholder(view);
        // Employee gets the log-in animation and the ask-the-admin text; any other type, Admin
        // included, gets the register ones.
        placeholder.setGifResource(type == TutorialFragment.UserType.Employee ? R.drawable.gif_log_in : R.drawable.gif_register);
        placeholder.setMessage(
                type == TutorialFragment.UserType.Employee ? getActivity().getString(R.string.tuto_ask_admin_about_the_code) :
                        getActivity().getString(R.string.tuto_create_account)
        );
    }
}
