/*
 * Holds the outcome of a call: a success flag, an id and the raw info text. The info is parsed
 * eagerly into result and lazily into an error body.
 */
package com.zennera.wheresmystaff.lib_zennera.core.net;

import com.zennera.wheresmystaff.lib_zennera.core.contract.Parser;
import com.zennera.wheresmystaff.lib_zennera.core.net.parser.ResultBodyParser;

public class WebResult<T> {
    public final boolean success;
    public final int id;
    private final String info;
    public final T result;
    private ResultBody error;

    public WebResult(boolean success, int id, String info, Parser<T> parser) {
        this.success = success;
        this.id = id;
        this.info = info;
        this.result = parser.parse(info);
    }

    public ResultBody getError() {
        // Parsed on the first call and then cached, so toString shows error as null until getError
        // has run.
        if (error == null) {
            error = new ResultBodyParser().parse(info);
        }
        return error;
    }

    @Override
    public String toString() {
        return "WebResult{" + "successful=" + success + ", id=" + id + ", info='" + info + '\'' + ", result=" + result + ", error=" + error + '}';
    }
}
