/*
 * Outcomes of validating a check record, each mapped to the string resource shown to the user.
 */
package com.zennera.wheresmystaff.core.enums;

import com.zennera.wheresmystaff_realtime.R;

public enum RecordResult {
    FAILED,
    SUCCESS,

    RECORD_TYPE_NOT_VALID,
    LOCATION_NOT_VALID,
    RECORD_TAG_NOT_VALID,
    RECORD_TAG_NOT_EXISTS,
    LOCATION_OUTSIDE_RANGE;


    public int getMessageResId(){
        switch (this){
            case FAILED: return R.string.failed;
            case SUCCESS: return R.string.sending_data_to_server;
            case RECORD_TAG_NOT_EXISTS: return R.string.tag_not_existed;
            case LOCATION_NOT_VALID: return R.string.location_not_valid;
            case LOCATION_OUTSIDE_RANGE: return R.string.location_outside_range;
            case RECORD_TAG_NOT_VALID: return R.string.tag_not_valid;
            case RECORD_TYPE_NOT_VALID: return R.string.record_type_not_valid;
        }

        // Every constant has a case above, so this is reached by none of them; Java still needs a
        // return after the switch.
        return R.string.no_value;
    }
}
