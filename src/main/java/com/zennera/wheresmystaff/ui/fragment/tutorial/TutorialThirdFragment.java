/*
 * Third tutorial page for one user type, showing an animation and message chosen from the type
 * stored in its arguments.
 */
package com.zennera.wheresmystaff.ui.fragment.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennera.wheresmystaff.ui.cards.GifPlaceholder;
import com.zennera.wheresmystaff_realtime.R;

public class TutorialThirdFragment extends Fragment implements View.OnClickListener {

    private TutorialFragment.UserType type;

    /**
     * Like the other pages, the type is kept in the arguments under "type".
     */
    public static TutorialThirdFragment newInstance(TutorialFragment.UserType userType) {
        Bundle args = new Bundle();
        args.putSerializable("type", userType);
        TutorialThirdFragment fragment = new TutorialThirdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate reads the type before onViewCreated needs it.
        type = (TutorialFragment.UserType) getArguments().getSerializable("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tuto_third, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(this);

        GifPlaceholder placeholder = new GifPlaceholder(view);
        // Employee gets the check animation and swipe text; other types get the scan animation and
        // the ask-about-the-code text, so the scan animation appears on the employee second page
        // and the admin third page.
        placeholder.setGifResource(type == TutorialFragment.UserType.Employee ? R.drawable.gif_check : R.drawable.gif_scan);
        placeholder.setMessage(
                type == TutorialFragment.UserType.Employee ? getActivity().getString(R.string.tuto_swipe) :
                        getActivity().getString(R.string.tuto_ask_about_the_code)
        );
    }
}
