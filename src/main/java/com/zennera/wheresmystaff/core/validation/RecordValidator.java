/*
 * Validates a new check record against the previous one for three check methods: geo, NFC tag and
 * QR code. Each returns the first failing RecordResult, or SUCCESS. Tag lookup is abstract so that
 * subclasses supply the tag source. QR validation chains the geo and NFC checks and then tests
 * that the recorded position is within the employee's allowed range of the tag. Check-out records,
 * with checkStatus "0", must keep the previous record's type, and for NFC also its tag id.
 */
package com.zennera.wheresmystaff.core.validation;

import com.zennera.wheresmystaff.core.enums.RecordResult;
import com.zennera.wheresmystaff.core.sync.RequestFactory;
import com.zennera.wheresmystaff.core.objects.CheckRecord;
import com.zennera.wheresmystaff.core.objects.Employee;
import com.zennera.wheresmystaff.core.objects.LocationTag;
import com.zennera.wheresmystaff.lib_zennera.androidz.utils.GeoUtils;
import com.zennera.wheresmystaff.lib_zennera.androidz.logging.Logger;
import com.zennera.wheresmystaff.lib_zennera.common.util.ParseUtils;

public abstract class RecordValidator implements RequestFactory {

    /**
     * A null return means the key is unknown; validateNfcCheck reports it as
     * RECORD_TAG_NOT_EXISTS.
     */
    public abstract LocationTag findTag(String key);


    /**
     * findTag must return a tag here, because its fields are read without a null check.
     * validateQrCheck reaches this only after validateNfcCheck has confirmed the tag exists.
     */
    private RecordResult checkRange(Employee employee, CheckRecord record){
        LocationTag tag = findTag(record.tagId);
        Logger.getInstance().log("RecordValidation", new String[]{"check range {" + record.latitude+","+record.longitude+","+tag.latitude+","+tag.longitude+"}"});
        Logger.getInstance().log("RecordValidation", new String[]{"range is : " + GeoUtils.distance(record.latitude, record.longitude, tag.latitude, tag.longitude), "acc : "+ record.accuracy});

        if(GeoUtils.isInRange(record.latitude, record.longitude, tag.latitude, tag.longitude, record.accuracy, employee.getAllowedRange())){
            return RecordResult.SUCCESS;
        } else return RecordResult.LOCATION_OUTSIDE_RANGE;
    }


    @Override
    public RecordResult validateGeoCheck(Employee employee, CheckRecord record, CheckRecord lastRecord) {
        Logger.log("RecordValidation", "new record : " + record.toString());
        if (lastRecord != null) {
            Logger.log("RecordValidation", "old record : " + lastRecord.toString());
        }

        // Only check-outs are compared with the previous record, e.g. checkStatus "0" with type
        // "2" after a record of type "1" gives RECORD_TYPE_NOT_VALID; check-ins skip the
        // comparison.
        if (record.checkStatus.equals("0") && lastRecord != null) {
            if (!record.type.equals(lastRecord.type)) {
                Logger.log("RecordValidation", "Tags are not the same type, admin change employee type before checking out");
                return RecordResult.RECORD_TYPE_NOT_VALID;
            }
        } else if (lastRecord == null) {
            Logger.log("RecordValidation", "[Warning] old record is null");
        }
        // Compared as numbers: the callers write coordinates from doubles, so 0 arrives as "0.0".
        if (ParseUtils.toDouble(record.latitude) == 0 && ParseUtils.toDouble(record.longitude) == 0) {
            Logger.log("RecordValidation", "Location recived have 0 as lat 0 as lng");
            return RecordResult.LOCATION_NOT_VALID;

        }


        return RecordResult.SUCCESS;
    }

    @Override
    public RecordResult validateNfcCheck(Employee employee, CheckRecord record, CheckRecord lastRecord) {
        Logger.log("RecordValidation", "new record : " + record.toString());

        if (lastRecord != null) {
            Logger.log("RecordValidation", "old record : " + lastRecord.toString());
        }

        // A check-out by an employee whose check-out validation is the string "false" passes at
        // once, before the tag lookup, so even an unknown tag is accepted.
        if (record.checkStatus.equals("0") && employee.getCheckOutValidation().equals("false")) {
            return RecordResult.SUCCESS;
        }
        // Check that the tag exists in the local storage
        if (findTag(record.tagId) == null) {
            Logger.log("RecordValidation", "Tag does not exists in the database, client need to refresh his data");
            return RecordResult.RECORD_TAG_NOT_EXISTS;
        }

        // Type is compared before tag id, so a record differing in both reports
        // RECORD_TYPE_NOT_VALID.
        if (record.checkStatus.equals("0") && lastRecord != null) {
            if (!record.type.equals(lastRecord.type)) {
                Logger.log("RecordValidation", "Tags are not the same type, admin change employee type before checking out");
                return RecordResult.RECORD_TYPE_NOT_VALID;
            } else if (!record.tagId.equals(lastRecord.tagId)) {
                Logger.log("RecordValidation", "old tag hasn't the same id of the new tag admin changed tag code");
                return RecordResult.RECORD_TAG_NOT_VALID;
            }
        } else if (lastRecord == null) {
            Logger.log("RecordValidation", "[Warning] old record is null");

        }

        return RecordResult.SUCCESS;
    }

    @Override
    public RecordResult validateQrCheck(Employee employee, CheckRecord record, CheckRecord lastRecord) {
        // Same check-out bypass as in validateNfcCheck, so the range check is skipped as well.
        if(record.checkStatus.equals("0") && employee.getCheckOutValidation().equals("false")){
            return RecordResult.SUCCESS;
        }

        // The checks run in order: geo, NFC, then range. Range comes last because it needs
        // the tag that validateNfcCheck verified.
        RecordResult result = validateGeoCheck(employee, record, lastRecord);
        if(result == RecordResult.SUCCESS){
            result = validateNfcCheck(employee, record, lastRecord);
        }
        // Range is checked only when the geo and NFC checks both passed, so findTag is known to
        // return a tag here.
        if(result == RecordResult.SUCCESS){
             result = checkRange(employee, record);
        }

        return result;
    }
}
