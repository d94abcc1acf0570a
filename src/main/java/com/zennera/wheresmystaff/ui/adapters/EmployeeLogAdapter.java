/*
 * Feeds an AdapterView with a flattened, day-grouped attendance log. setData is the only way to
 * fill it: it turns a list of AttendanceRecord into runs of a Label header, that day's records and
 * a KeyValue footer holding the day's formatted total, while summing every duration into total.
 * getView then chooses a header, content or footer layout by each item's exact class. The add and
 * addAll overrides all end in a RuntimeException.
 */
package com.zennera.wheresmystaff.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennera.wheresmystaff.core.objects.AttendanceRecord;
import com.zennera.wheresmystaff.core.objects.Item;
import com.zennera.wheresmystaff.lib_zennera.core.util.DateUtils;
import com.zennera.wheresmystaff_realtime.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EmployeeLogAdapter extends ArrayAdapter {

    /**
     * The same list object is handed to ArrayAdapter in the constructor, so clearing and refilling
     * it in setData changes what getCount and getItem return.
     */
    private ArrayList<Item> items;
    /**
     * Sum of getDurationMillis over every record from the latest setData call; it is reset to 0 on
     * each call.
     */
    private long total = 0;

    public EmployeeLogAdapter(Context context) {
        this(context, new ArrayList<Item>());
    }

    /**
     * The layout id given to ArrayAdapter does not shape the rows, because getView is overridden
     * and inflates its own layout for each item type.
     */
    private EmployeeLogAdapter(Context context, ArrayList<Item> items) {
        super(context, R.layout.adapter_employee_log_content, 0, items);
        this.items = items;
    }

    /**
     * The label reads "Total " plus the date key, and the value is the duration string already
     * formatted in setData.
     */
    private View createFooterView(View convertView, AttendanceRecord.KeyValue keyValue) {
        View result = View.inflate(getContext(), R.layout.adapter_employee_log_footer, null);
        FooterHolder holder = new FooterHolder(result);

        holder.totalValue.setText(keyValue.getValue());
        holder.totalLabel.setText("Total " + keyValue.getKey());
        return result;
    }

    private View createHeaderView(View convertView, AttendanceRecord.Label item) {
        View result = View.inflate(getContext(), R.layout.adapter_employee_log_header, null);
        HeaderHolder holder = new HeaderHolder(result);

        holder.title.setText(item.getText());
        return result;
    }

    private View createContentView(View convertView, AttendanceRecord logItem) {
        View result = View.inflate(getContext(), R.layout.adapter_employee_log_content, null);
        ContentHolder holder = new ContentHolder(result);

        holder.timeIn.setText(logItem.getTimeIn());
        holder.timeOut.setText(logItem.getTimeOut());
        holder.spent.setText(logItem.getDurationText());
        holder.locationIn.setText(logItem.getLocationIn());
        holder.locationOut.setText(logItem.getLocationOut());

        return result;
    }

    public long getTotal() {
        return total;
    }

    public void addLogItem(Item object) {
        throw new RuntimeException("Use setData instead");
    }

    /**
     * For example, records d1 1h, d1 30m, d2 2h give [Label d1, r1, r2, KeyValue(d1, 90m
     * formatted), Label d2, r3, KeyValue(d2, 2h formatted)], and total becomes 3.5h in millis. A
     * null list throws at isEmpty.
     */
    public void setData(List<AttendanceRecord> data) {
        items.clear();
        total = 0;
        // Empty input leaves no items and total 0, but notifyDataSetChanged still runs so the list
        // clears.
        if (!data.isEmpty()) {
            String previousDate = null;
            long dailyTotal = 0L;
            ArrayList<Item> logs = new ArrayList<>();
            for (AttendanceRecord attendanceRecord : data) {
                total += attendanceRecord.getDurationMillis();
                // The first record opens the first group and seeds its daily total.
                if (previousDate == null) {
                    dailyTotal = attendanceRecord.getDurationMillis();
                    previousDate = attendanceRecord.getDateIn();
                    logs.add(new AttendanceRecord.Label(attendanceRecord.getDateIn()));
                } else {
                    // Only consecutive equal dates merge, so input order matters: dates A, B, A
                    // make three groups, and A gets two headers and two footers.
                    if (previousDate.equals(attendanceRecord.getDateIn())) {
                        dailyTotal += attendanceRecord.getDurationMillis();
                    } else {
                        // The previous day's footer is added before the new day's header so each
                        // group closes in order.
                        logs.add(new AttendanceRecord.KeyValue(previousDate, DateUtils.formatDuration(dailyTotal)));
                        dailyTotal = attendanceRecord.getDurationMillis();
                        previousDate = attendanceRecord.getDateIn();
                        logs.add(new AttendanceRecord.Label(previousDate));
                    }
                }
                logs.add(attendanceRecord);
            }
            // The loop never closes the last group, so its footer is added here; previousDate is
            // non-null because data had at least one record.
            logs.add(new AttendanceRecord.KeyValue(previousDate, DateUtils.formatDuration(dailyTotal)));
            items.addAll(logs);
        }
        notifyDataSetChanged();
    }

    public void addLogItems(Item... items) {
        throw new RuntimeException("Use setData instead");
    }

    /**
     * Routes to addLogItem, which throws, so items can only come in through setData.
     */
    @Override
    public void add(Object object) {
        addLogItem((Item) object);
    }

    @Override
    public void addAll(@NonNull Collection collection) {
        throw new RuntimeException("Use setData instead");
    }

    @Override
    public void addAll(Object[] collection) {
        addLogItems((Item[]) collection);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View result = convertView;

        Item currentItem = (Item) getItem(position);
        assert currentItem != null;
        Class itemClass = currentItem.getClass();
        // Dispatch uses exact class equality rather than instanceof, so a subclass of Label or
        // KeyValue falls through to the content branch and its cast.
        if (itemClass.equals(AttendanceRecord.Label.class)) {
            // The Label.
            result = createHeaderView(result, (AttendanceRecord.Label) getItem(position));
        } else if (itemClass.equals(AttendanceRecord.KeyValue.class)) {
            // The KeyValue.
            result = createFooterView(result, (AttendanceRecord.KeyValue) getItem(position));
        } else {
            // The AttendanceRecord.
            result = createContentView(result, (AttendanceRecord) getItem(position));
        }

        return result;
    }

    private class ContentHolder {
        public TextView timeIn;
        public TextView timeOut;
        public TextView locationIn;
        public TextView locationOut;
        public TextView spent;

        public ContentHolder(View rootView) {
            timeIn = (TextView) rootView.findViewById(R.id.tv_time_in);
            timeOut = (TextView) rootView.findViewById(R.id.tv_time_out);
            locationIn = (TextView) rootView.findViewById(R.id.tv_location_in);
            locationOut = (TextView) rootView.findViewById(R.id.tv_location_out);
            spent = (TextView) rootView.findViewById(R.id.tv_spent);
        }
    }

    private class HeaderHolder {
        public TextView title;

        public HeaderHolder(View rootView) {
            title = (TextView) rootView.findViewById(R.id.header);
        }
    }

    private class FooterHolder {
        public TextView totalLabel;
        public TextView totalValue;

        public FooterHolder(View rootView) {
            // The footer's label and value come from the date and value ids of the footer layout.
            totalLabel = (TextView) rootView.findViewById(R.id.date);
            totalValue = (TextView) rootView.findViewById(R.id.value);
        }
    }
}
