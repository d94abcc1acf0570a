/*
 * Marker interface with no methods that AttendanceRecord and its nested Label and KeyValue
 * implement, so all three share one type.
 */
package com.zennera.wheresmystaff.core.objects;

public interface Item {
}
