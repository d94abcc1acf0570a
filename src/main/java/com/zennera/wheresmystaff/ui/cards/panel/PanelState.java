package com.zennera.wheresmystaff.ui.cards.panel;

import com.zennera.wheresmystaff.lib_zennera.core.observable.ObservableValue;
import com.zennera.wheresmystaff_realtime.R;

/**
 * Observable values that ButtonPanel listens to. The first to fourth visibility states control the
 * swipe, lower-right, middle and fix buttons, and each starts as null.
 */
public class PanelState  {

    public final ObservableValue<String> loginState = new ObservableValue<>(null);
    public final ObservableValue<Integer> colorState = new ObservableValue<>(R.color.black);
    public final ObservableValue<Integer> backgroundState = new ObservableValue<>(R.color.white);
    public final ObservableValue<Boolean> firstVisibleState = new ObservableValue<>(null);
    public final ObservableValue<Boolean> secondVisibleState = new ObservableValue<>(null);
    public final ObservableValue<Boolean> thirdVisibleState = new ObservableValue<>(null);
    public final ObservableValue<Boolean> fourthVisibleState = new ObservableValue<>(null);
}
