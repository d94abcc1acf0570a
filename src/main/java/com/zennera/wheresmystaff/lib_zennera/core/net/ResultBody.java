package com.zennera.wheresmystaff.lib_zennera.core.net;

/**
 * The status a server reply carries in its info part; code 0 when there is no error.
 */
public class ResultBody {
    public int code;
    public String message;

    public ResultBody(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ResultBody{" + "code=" + code + ", message='" + message + '\'' + '}';
    }
}
