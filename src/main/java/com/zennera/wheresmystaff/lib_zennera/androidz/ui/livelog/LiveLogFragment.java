/*
 * Shows log lines live as they are logged: the fragment registers itself as the Logger listener in
 * onCreate, and each line received in accept is added to a list adapter on the UI thread. Tapping
 * a line opens a dialog with the line reformatted for reading, and the moreLog button opens the
 * log activity. onDestroy removes the listener again.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.ui.livelog;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.activities.LogActivity;
import com.zennera.wheresmystaff.lib_zennera.androidz.helpers.DialogHelper;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.DisplayUtils;
import com.zennera.wheresmystaff.lib_zennera.core.callback.BiConsumer;
import com.zennera.wheresmystaff.storage.Preferences;
import com.zennera.wheresmystaff_realtime.R;

public class LiveLogFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, BiConsumer<Logger.LogLevel, String> {


    private ArrayAdapter<String> adapter;

    public static LiveLogFragment newInstance() {
        return new LiveLogFragment();
    }

    @Override
    public void accept(Logger.LogLevel level, final String line) {
        // Logger calls this on whichever thread logged, so the add is posted to the UI thread;
        // lines that arrive while the fragment is detached are dropped.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) adapter.add(line);
                }
            });
    }

    @Override
    public void onClick(View v) {
        LogActivity.start(getActivity(), "whereismystaff");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.init(getActivity());
        // Logger.init does nothing if already initialised, and setListener replaces any earlier
        // listener, so only the most recently created fragment receives lines.
        Logger.getInstance().setListener(this);
        // The adapter belongs to the fragment rather than its view, so the lines gathered so far
        // survive view recreation.
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.adapter_simple_text, R.id.textView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Logger singleton lets go of this fragment, its adapter and the activity.
        Logger.getInstance().setListener(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_live_log, container, false);
        v.findViewById(R.id.moreLog).setOnClickListener(this);
        ListView lv = (ListView) v.findViewById(R.id.list_log);
        lv.setOnItemClickListener(this);
        TextView tv = (TextView) v.findViewById(R.id.textView);
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setBackgroundColor(DisplayUtils.parseColor(Preferences.getInstance().getColor1(), "FF30807C"));
        lv.setBackgroundColor(DisplayUtils.parseColor(Preferences.getInstance().getColor1(), "FF4EAD68"));
        lv.setAdapter(adapter);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DialogHelper dlg = new DialogHelper(getActivity());
        String msg = adapter.getItem(position);
        // Quotes and backslashes are removed, a break and tab follow each { and comma, and } moves
        // to its own line: {"a":1,"b":2} becomes {, a:1, b:2 and } on four lines.
        msg = msg.replace("\"", "").replace("{", "{\n\t").replace("\\", "").replace(",", ",\n\t").replace("}", "\n}");
        // The title numbers lines from 1.
        dlg.show(new AlertDialog.Builder(getActivity()).setMessage(msg).setTitle("Log line : " + (position + 1)).create());
    }
}
