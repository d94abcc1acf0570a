/*
 * Location sources an employee may use, each with a numeric code.
 */
package com.zennera.wheresmystaff.core.enums;

public enum LocationMode {
    GEO(1),
    TAG(2),
    BOTH(3);

    public int value;

    LocationMode(int value){
        this.value = value;
    }

}
