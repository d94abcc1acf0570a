/*
 * Drives one panel of a swipe button, a message label and three clickable controls. The
 * constructor builds a MainLayoutHolder, attaches a SwipeListener and this object as the click
 * listener, then binds each PanelState observable to one view property. Callers change the panel
 * by setting values on state, and the listeners copy them onto the views. A finished swipe hides
 * the swipe button and passes the swipe's StatusView to the primary action. Clicks on the other
 * controls run whichever Consumer was set for that control.
 */
package com.zennera.wheresmystaff.ui.cards.panel;

import android.view.View;

import com.zennera.wheresmystaff.lib_external.views.swipe.SwipeListener;
import com.zennera.wheresmystaff.lib_external.views.swipe.StatusView;
import com.zennera.wheresmystaff.lib_zennera.core.observable.ObservableValue;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.ViewAnimations;
import com.zennera.wheresmystaff.ui.cards.holders.MainLayoutHolder;
import com.zennera.wheresmystaff_realtime.R;

public class ButtonPanel implements View.OnClickListener {


    /**
     * Created in the constructor, so these fields exist before any binding or listener runs.
     */
    public final MainLayoutHolder views;
    /**
     * This is the only way the panel's look is meant to change. Writing to these observables
     * updates the views through the listeners in bindState.
     */
    public final PanelState state;

    /**
     * The primary action receives the swipe's StatusView, not a View. The other three receive the
     * clicked view.
     */
    private Consumer<StatusView> primaryAction;
    private Consumer<View> lowerRightAction;
    private Consumer<View> middleAction;
    private Consumer<View> fixAction;

    public ButtonPanel(View view) {
        this.views = new MainLayoutHolder(view);
        this.state = new PanelState();
        // The swipe button takes raw touches instead of clicks, and a completed swipe arrives at
        // SwipeCallback.onSelected.
        views.swipeButton.setOnTouchListener(new SwipeListener(views.swipeButton, null, new SwipeCallback()));
        // One listener serves all three controls, and onClick tells them apart by view id.
        views.lowerRightButton.setOnClickListener(this);
        views.middleButton.setOnClickListener(this);
        views.fixButton.setOnClickListener(this);
        // Runs last, because every listener it sets writes to views in the holder built above.
        bindState();
    }

    /**
     * Gives each of the seven observables in state one ChangeListener, and each listener copies
     * the new value onto one view property. Only the new value is used; oldValue is ignored
     * everywhere.
     */
    private void bindState() {

        state.messageState.setListener(new ObservableValue.ChangeListener<String>() {
            @Override
            public void onChange(String oldValue, final String value) {
                // A null or empty message text hides the label instead of showing an empty line.
                if (value == null || value.isEmpty()) {
                    views.textView.setVisibility(View.GONE);
                    return;
                }
                // The label is made visible before the fade starts, so the fade has something to
                // show. The text is set after, while the fade runs with a duration argument of
                // 300.
                views.textView.setVisibility(View.VISIBLE);
                ViewAnimations.fadeIn(views.textView, 300);
                views.textView.setText(value);
            }
        });

        state.backgroundState.setListener(new ObservableValue.ChangeListener<Integer>() {
            @Override
            public void onChange(Integer oldValue, final Integer value) {
                // The value goes straight to setBackgroundColor, which takes a color int.
                views.container.setBackgroundColor(value);
            }
        });

        state.textColorState.setListener(new ObservableValue.ChangeListener<Integer>() {
            @Override
            public void onChange(Integer oldValue, final Integer value) {
                views.textView.setTextColor(value);
            }
        });

        state.lowerRightVisibleState.setListener(new ObservableValue.ChangeListener<Boolean>() {
            @Override
            public void onChange(Boolean oldValue, final Boolean value) {
                // GONE, not INVISIBLE, so a hidden control also gives up its space in the layout.
                // The same applies to the three visibility bindings below.
                views.lowerRightButton.setVisibility(value ? View.VISIBLE : View.GONE);
            }
        });

        state.swipeVisibleState.setListener(new ObservableValue.ChangeListener<Boolean>() {
            @Override
            public void onChange(Boolean oldValue, final Boolean value) {
                views.swipeButton.setVisibility(value ? View.VISIBLE : View.GONE);
            }
        });

        state.middleVisibleState.setListener(new ObservableValue.ChangeListener<Boolean>() {
            @Override
            public void onChange(Boolean oldValue, final Boolean value) {
                views.middleButton.setVisibility(value ? View.VISIBLE : View.GONE);
            }
        });

        state.fixVisibleState.setListener(new ObservableValue.ChangeListener<Boolean>() {
            @Override
            public void onChange(Boolean oldValue, final Boolean value) {
                views.fixButton.setVisibility(value ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The setters only store the Consumer. SwipeCallback and onClick read the field when the event
     * happens, so an action can be swapped at any time and takes effect on the next swipe or
     * click.
     */
    public void setPrimaryAction(Consumer<StatusView> action) {
        this.primaryAction = action;
    }

    public void setFixAction(Consumer<View> action) {
        this.fixAction = action;
    }


    public void setMiddleAction(Consumer<View> action) {
        this.middleAction = action;
    }


    public void setLowerRightAction(Consumer<View> action) {
        this.lowerRightAction = action;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // clicks on any other view have no action
        if (id != R.id.lower_right_button && id != R.id.middle_button && id != R.id.fixButton) {
            return;
        }
        // An action stays null until its setter is called, and it is passed to Callbacks.accept as
        // it is.
        Callbacks.accept(getAction(view), view);
    }


    /**
     * Maps each of the three click ids to its action field. The final null is reached only for
     * other ids, which onClick has already filtered out.
     */
    private Consumer<View> getAction(View view) {
        switch (view.getId()) {
            case R.id.lower_right_button:
                return lowerRightAction;
            case R.id.middle_button:
                return middleAction;
            case R.id.fixButton:
                return fixAction;
        }
        return null;
    }

    /**
     * Only onSelected acts. onBeforeSelect returns false for every swipe, and the remaining
     * callbacks are empty.
     */
    private class SwipeCallback implements SwipeListener.Callback {
        @Override
        public void onAnimationStart() { }
        @Override
        public boolean onBeforeSelect(View view, Object value, StatusView direction) {
            return false;
        }
        @Override
        public void onSelected(View view, Object value, StatusView direction) {
            // The view is hidden directly, not through swipeVisibleState, so that state still
            // holds its earlier value after a swipe. The button is hidden before the primary
            // action runs.
            views.swipeButton.setVisibility(View.GONE);
            Callbacks.accept(primaryAction, direction);
        }
        @Override
        public void onReleased(View view, Object value, StatusView direction) { }
        @Override
        public void onCancel() {}
    }


}
