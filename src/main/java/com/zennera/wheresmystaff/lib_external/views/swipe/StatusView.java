package com.zennera.wheresmystaff.lib_external.views.swipe;

/**
 * The direction of a swipe.
 */
public enum StatusView {
    LEFT, RIGHT
}
