package com.zennera.wheresmystaff.core.sync;

/**
 * Switches background location tracking on or off.
 */
public interface BooleanCallback {

	void setTrackingEnabled(boolean enabled);
}
