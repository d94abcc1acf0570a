/*
 * Supplies the validator's tag lookup from a RecordServiceImpl, passing each key on unchanged.
 */
package com.zennera.wheresmystaff.integration.setup;

import com.zennera.wheresmystaff.core.validation.RecordValidator;
import com.zennera.wheresmystaff.core.objects.LocationTag;
import com.zennera.wheresmystaff.integration.RecordServiceImpl;

public class LocalTagResolver extends RecordValidator {

    private RecordServiceImpl source;
    public LocalTagResolver(RecordServiceImpl source){
        this.source = source;
    }

    @Override
    public LocationTag findTag(String key) {
        return source.findTag(key);
    }

}
