/*
 * Shows the signed-in employee's attendance records for a date range, as a list with a total
 * duration for the period. loadLogForRange checks the range, swaps the item view for a loading
 * view and asks AppService for the history. Its callback passes the records to showResults, which
 * swaps the views back, labels the range, fills the adapter and sets the empty text and the total.
 * The date menu item feeds a picked range back into loadLogForRange. Connection errors come
 * through the single HttpClient error handler, which this screen sets in onCreate and onRestart
 * and clears in onStop.
 */
package com.zennera.wheresmystaff.ui.activities;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennera.wheresmystaff.lib_zennera.androidz.helpers.FadeHelper;
import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.net.HttpClient;
import com.zennera.wheresmystaff.lib_zennera.core.net.WebResult;
import com.zennera.wheresmystaff.lib_zennera.core.util.DateUtils;
import com.zennera.wheresmystaff.core.AppService;
import com.zennera.wheresmystaff.core.objects.AttendanceRecord;
import com.zennera.wheresmystaff.ui.adapters.EmployeeLogAdapter;
import com.zennera.wheresmystaff.ui.login.DialogFactory;
import com.zennera.wheresmystaff_realtime.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EmployeeLogActivity extends AppCompatActivity {

    /**
     * Built once in onCreate; every later method reads its views, so none of them may run before
     * onCreate.
     */
    private ViewHolder views;
    private EmployeeLogAdapter adapter;

    /**
     * Looks each child view up once, by id, under the layout root passed in.
     */
    private static class ViewHolder {
        ListView listView;
        TextView emptyView;
        ViewGroup loadingView;
        ViewGroup itemView;
        Toolbar toolbar;
        TextView datePath;
        TextView totalView;

        ViewHolder(View view){
            listView = view.findViewById(R.id.listview);
            emptyView = view.findViewById(R.id.empty);
            loadingView = view.findViewById(R.id.loading_view);
            itemView = view.findViewById(R.id.item_view);
            toolbar = view.findViewById(R.id.toolbar);
            datePath = view.findViewById(R.id.date_path);
            totalView = view.findViewById(R.id.tv_total);
        }
    }

    /**
     * Ends a load started by loadLogForRange, or one broken off by a connection error; the load's
     * range, empty-list message and records are passed in.
     */
    private void showResults(final String start, final String end, final String msg, final List<AttendanceRecord> items){
        // The callback can arrive after the screen has started closing, so the views are left
        // alone in that case.
        if(isFinishing())
            return;

        FadeHelper.fadeTo(views.itemView, true, FadeHelper.Transition.FADE, View.GONE);
        FadeHelper.fadeTo(views.loadingView, false, FadeHelper.Transition.FADE, View.GONE);
        // A null start comes from the first load in onCreate and from the connection-error path,
        // which both pass null dates.
        if(start==null){
            views.datePath.setText("From the beginning of the current month");
        } else{
            // Removes the midnight and end-of-day time parts, so "<day> 00:00:00" shows as just
            // the day.
            views.datePath.setText("from " + start.replace("00:00:00", "")
                    + " to " + end.replace("23:59:59", ""));
        }

        // The adapter gets the items before getTotal is read below, so the total is taken once the
        // adapter holds the new items.
        adapter.setData(items);
        views.emptyView.setText(msg);

        //Total Duration
        views.totalView.setText(String.format(Locale.getDefault(), "Total of period\t%s",
                DateUtils.formatDuration(adapter.getTotal())));
    }



    /**
     * Both dates must parse with the pattern below; when start is not before end, only a toast is
     * shown and no request is made.
     */
    public void loadLogForRange(final String start, final String end){
        if(!DateUtils.isBefore(start, end, "yyy-MM-dd hh:mm:ss")) {
            Toast.makeText(this,"Start date is greater than end date!",Toast.LENGTH_SHORT).show();
        } else {
            // Hides the list and shows the spinner until showResults reverses both fades.
            FadeHelper.fadeTo(views.itemView, false, FadeHelper.Transition.FADE, View.GONE);
            FadeHelper.fadeTo(views.loadingView, true, FadeHelper.Transition.FADE, View.GONE);

            //api call
            AppService.getInstance().fetchHistory(start, end, new Consumer<WebResult<List<AttendanceRecord>>>() {
                @Override
                public void accept(WebResult<List<AttendanceRecord>> result) {
                    // An empty result list leaves the adapter empty, so the ListView shows
                    // emptyView with this message.
                    showResults(start, end, "No Log Available!", result.result);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_log);
        Logger.init(this);

        // All view lookups go through this holder, rooted at the layout's top view.
        views = new ViewHolder(findViewById(R.id.activity_employee_log));
        setSupportActionBar(views.toolbar);

        adapter = new EmployeeLogAdapter(this);
        views.listView.setAdapter(adapter);
        // The ListView shows emptyView on its own whenever the adapter has no items.
        views.listView.setEmptyView(views.emptyView);

        // HttpClient holds one handler, so this replaces any handler set by another screen until
        // onStop clears it; onRestart sets it again.
        HttpClient.getInstance().setErrorHandler(new ConnectionErrorCallback());

        // Loads with no range; showResults then labels it as the current month so far.
        loadLogForRange(null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_employee_log, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the date-range item is handled here; every item still reaches super.
        if(id== R.id.menu_select_date){
            DialogFactory.showDateRangePicker(getFragmentManager(), new Consumer<Pair<String, String>>() {
                @Override
                public void accept(Pair<String, String> range) {
                    loadLogForRange(range.first, range.second);
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs its work through runOnUiThread because it touches views and is called by HttpClient.
     */
    private class ConnectionErrorCallback implements Consumer<Exception>{
        @Override
        public void accept(final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.getInstance().logException("EmployeeLogActivity", "Connection error", e);
                    views.emptyView.setText("Connection Error!");
                    // Ends the loading state with an empty list, so the error text shows as the
                    // empty view.
                    showResults(null, null, "Connection Error!", new ArrayList<AttendanceRecord>());
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Puts back the handler that onStop cleared.
        HttpClient.getInstance().setErrorHandler(new ConnectionErrorCallback());
    }

    @Override
    protected void onStop() {
        super.onStop();
        HttpClient.getInstance().clearErrorHandler();
    }

}
