/*
 * Turns a string into a T; HttpClient, ParsedCallback and WebResult parse response text through
 * it.
 */
package com.zennera.wheresmystaff.lib_zennera.core.contract;

public interface Parser<T> {
    T parse(String s);
}
