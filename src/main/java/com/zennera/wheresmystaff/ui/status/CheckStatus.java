/*
 * Enumerates check statuses. getMessageResId turns a status into a string resource for display,
 * and isCancelled singles out the cancelled task.
 */
package com.zennera.wheresmystaff.ui.status;

import com.zennera.wheresmystaff_realtime.R;

public enum CheckStatus {

    CHECKED_GEO,
    CHECKED_QR,
    CHECKED_NFC,
    WAITING_FOR_LOCATION,
    WAITING_FOR_TAG,
    WAITING_FOR_CAMERA, BUTTON_DISMISS_CLICKED,
    FORCE_CHECK_OUT,
    TASK_CANCELLED,
    FAKE_LOCATION;

    public int getMessageResId() {
        // The three CHECKED_ statuses have no case, so they return R.string.no_value.
        int message = R.string.no_value;
        switch (this) {
            case WAITING_FOR_LOCATION:
                message = R.string.waiting_for_location;
                break;
            case WAITING_FOR_CAMERA:
                message = R.string.waiting_for_camera;
                break;
            case WAITING_FOR_TAG:
                message = R.string.waiting_for_tag;
                break;
            case BUTTON_DISMISS_CLICKED:
                message = R.string.dismissed;
                break;
            case FORCE_CHECK_OUT:
                message = R.string.force_checkout;
                break;

            case FAKE_LOCATION:
                message = R.string.fake_location;
                break;
            case TASK_CANCELLED:
                message = R.string.task_cancelled;
                break;
        }
        return message;
    }

    public boolean isCancelled() {
        // True only for TASK_CANCELLED; every other constant falls through to false.
        switch (this) {
            case TASK_CANCELLED:
                return true;
        }
        return false;
    }
}
