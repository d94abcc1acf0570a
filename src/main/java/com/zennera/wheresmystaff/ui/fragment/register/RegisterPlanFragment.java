/*
 * This registration page lists subscription plans and lets the user pick one. Plans are fetched
 * from AppService and kept in a static cache, so a later instance draws from the cache instead of
 * fetching again. Picking a plan stores it and asks the host flow for the next page through
 * callbacks.nextPageCallback. After that, isEnabled() returns true and getState() reports the
 * plan's id and name.
 */
package com.zennera.wheresmystaff.ui.fragment.register;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.core.objects.SubscriptionPlan;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.util.NullCheck;
import com.zennera.wheresmystaff.lib_zennera.core.net.WebResult;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.livelog.BaseLogFragment;
import com.zennera.wheresmystaff.ui.cards.PlanView;
import com.zennera.wheresmystaff_realtime.R;

import java.util.HashMap;
import java.util.List;

public class RegisterPlanFragment extends BaseLogFragment {
    private PlanViews views;
    /**
     * Static, so all instances share it. It stays null until a fetch completes while the activity
     * is still alive.
     */
    private static List<SubscriptionPlan> cachedPlans;
    private SubscriptionPlan selectedPlan;

    @Override
    public boolean isEnabled() {
        return selectedPlan!=null;
    }

    @Override
    public void reset() {

    }

    @Override
    public HashMap<String, Object> getState() {
        // Returns an empty map until a plan has been chosen.
        HashMap<String, Object> data = new HashMap<>(2);
        if(selectedPlan!=null){
            data.put("planId", selectedPlan.getId());
            data.put("planName", selectedPlan.getName());
        }
        return data;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_plan, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View v = view.findViewById(R.id.main_view);
        views = new PlanViews(v);

        // Every new view starts in the loading state. A cached list is drawn at once; otherwise
        // the fetch callback draws it later.
        if(cachedPlans==null)
            AppService.getInstance().fetchPlans(new PlansLoadedCallback());
        else showPlans();
    }

    /**
     * Hides the loading layout, reveals the scroll container and adds one PlanView per cached
     * plan, each with its own select listener. Nothing is drawn when NullCheck.anyNull reports any
     * of the views.
     */
    private void showPlans(){
        if(NullCheck.anyNull(views, views.loadingLayout,
                views.container, views.planHolder)) return;


        views.loadingLayout.setVisibility(View.GONE);
        views.container.setVisibility(View.VISIBLE);

        //now create a view for each of the plans in the cache
        for(SubscriptionPlan plan:cachedPlans){
            views.planHolder.addView(PlanView.create(getActivity(), plan, new PlanSelectListener()));
        }
    }

    private static class PlanViews {
        public ScrollView container;
        public LinearLayout planHolder;
        public ProgressBar progress;
        public View loadingLayout;

        public PlanViews(View view) {
            container = (ScrollView) view.findViewById(R.id.container);
            planHolder = (LinearLayout) view.findViewById(R.id.plan_holder);
            progress = (ProgressBar) view.findViewById(R.id.pb_loading);
            loadingLayout = view.findViewById(R.id.lt_loading);
        }
    }

    private class PlansLoadedCallback implements Consumer<WebResult<List<SubscriptionPlan>>> {
        @Override
        public void accept(WebResult<List<SubscriptionPlan>> result) {
            // When the activity is gone or finishing, the result is dropped rather than cached, so
            // the next onViewCreated fetches again.
            Activity activity = getActivity();
            if(activity == null || activity.isFinishing()) return;

            cachedPlans = result.result;
            // Drawing touches views, so it goes through runOnUiThread, which runs it at once when
            // the caller is already on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPlans();
                }
            });
        }
    }

    private class PlanSelectListener implements Consumer<SubscriptionPlan> {
        @Override
        public void accept(SubscriptionPlan plan) {
            // The plan is stored before the next page is requested, so isEnabled() and getState()
            // already reflect the choice by then.
            selectedPlan = plan;
            // Moves on to the next page.
            com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks.accept(callbacks.nextPageCallback, null);
        }
    }
}
