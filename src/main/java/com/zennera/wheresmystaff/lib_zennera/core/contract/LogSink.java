/*
 * Receiver for log output, taking a tag plus any number of messages.
 */
package com.zennera.wheresmystaff.lib_zennera.core.contract;

public interface LogSink {
     void log(String tag,String...messages);
}
