/*
 * Holds the panel's display values as observables that ButtonPanel listens to: the message text,
 * the text and background colors, and whether each of four controls is shown. Each field is final,
 * so listeners stay tied to one observable.
 */
package com.zennera.wheresmystaff.ui.cards.panel;

import com.zennera.wheresmystaff.lib_zennera.core.observable.ObservableValue;
import com.zennera.wheresmystaff_realtime.R;

public class PanelState  {

    public final ObservableValue<String> messageState = new ObservableValue<>(null);
    /**
     * The two colors start as resource ids from R.color. The message starts null, and under
     * ButtonPanel's binding a null message hides the label.
     */
    public final ObservableValue<Integer> textColorState = new ObservableValue<>(R.color.black);
    public final ObservableValue<Integer> backgroundState = new ObservableValue<>(R.color.white);
    /**
     * The four visibility flags start null, not false, until a caller sets them.
     */
    public final ObservableValue<Boolean> swipeVisibleState = new ObservableValue<>(null);
    public final ObservableValue<Boolean> lowerRightVisibleState = new ObservableValue<>(null);
    public final ObservableValue<Boolean> middleVisibleState = new ObservableValue<>(null);
    public final ObservableValue<Boolean> fixVisibleState = new ObservableValue<>(null);
}
