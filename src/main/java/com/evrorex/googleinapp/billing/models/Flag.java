/*
 * Mutable result holder used as the response body of the gold-purchase insert calls; the flag is
 * set at construction and the error message starts empty.
 */
package com.evrorex.googleinapp.billing.models;

public class Flag {
    private String flag = "";
    private String error_msg = "";

    public Flag(String flag) {
        this.flag = flag;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
