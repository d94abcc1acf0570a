/*
 * Holds popup state as observable values; title starts as null, which NotificationPopup's listener
 * ignores.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.ui.popup.state;

import com.zennera.wheresmystaff.lib_zennera.core.observable.ObservableValue;

public class MessageStore {
    public final ObservableValue<String> title;

    public MessageStore() {
        this.title = new ObservableValue<String>(null);
    }
}
