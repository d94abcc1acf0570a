/*
 * Shows a focusable popup that lists title/text rows, each with its own click callback. addItem
 * stores rows as Triples in an ArrayAdapter. Tapping a row dismisses the popup and passes the
 * tapped view to that row's Consumer through Callbacks.accept. The popup's title view follows the
 * title ObservableValue in a MessageStore, through a change listener registered during
 * construction.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.ui.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennera.wheresmystaff.lib_zennera.core.observable.ObservableValue;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.tuple.Triple;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.popup.holder.TitleListViews;
import com.zennera.wheresmystaff.lib_zennera.androidz.ui.popup.state.MessageStore;
import com.zennera.wheresmystaff_realtime.R;

public class NotificationPopup implements AdapterView.OnItemClickListener {

    private MessageStore store;
    private TitleListViews views;
    private PopupWindow popupWindow;
    private PairAdapter adapter;

    public NotificationPopup(Context context) {
        View popupView = View.inflate(context, R.layout.layout_notification_popup, null);
        this.store = new MessageStore();
        this.views = new TitleListViews(popupView);
        this.adapter = new PairAdapter(context);
        this.views.listView.setAdapter(adapter);
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With outside-touchable and focusable both set, a tap outside the popup closes it. The
        // non-null background drawable set below lets PopupWindow handle those outside touches.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(null, (String) null));

        observeTitle();
        bindItemClick();
    }

    private void bindItemClick() {
        views.listView.setOnItemClickListener(this);
    }

    public void dismiss() {
        if (popupWindow.isShowing())
            popupWindow.dismiss();
    }

    /**
     * A Triple keeps title, text and callback together, so the position reported on click leads
     * straight back to the row's callback.
     */
    public void addItem(String title, String text, Consumer<View> onClickListener) {
        adapter.add(new Triple<>(title, text, onClickListener));
    }

    public void observeTitle() {
        this.store.title.setListener(new ObservableValue.ChangeListener<String>() {
            @Override
            public void onChange(String previous, String current) {
                // A null title, which is the store's starting value, leaves the current text in
                // place rather than clearing it.
                if (current != null) {
                    views.titleView.setText(current);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup is dismissed before the callback runs, so the callback finds it already
        // closed.
        dismiss();
        Consumer<View> consumer = adapter.getItem(position).third;
        Callbacks.accept(consumer, view);
    }

    /**
     * Binds the first two Triple fields to text1 and text2 of each row; the third field, the
     * callback, is read only by onItemClick.
     */
    private class PairAdapter extends ArrayAdapter<Triple<String, String, Consumer<View>>> {

        public PairAdapter(Context context) {
            super(context, R.layout.adapter_text_pair);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.adapter_text_pair, null);
            }
            TextView text1 = (TextView) convertView.findViewById(R.id.text1);
            text1.setText(getItem(position).first);
            TextView text2 = (TextView) convertView.findViewById(R.id.text2);
            text2.setText(getItem(position).second);
            return convertView;
        }
    }
}
