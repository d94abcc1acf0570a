package com.zennera.wheresmystaff.core.sync;

/**
 * Receives a single true or false outcome when an operation completes.
 */
public interface BooleanCallback {

	void setTrackingEnabled(boolean val);
}
