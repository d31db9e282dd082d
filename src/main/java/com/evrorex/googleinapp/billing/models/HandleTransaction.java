/*
 * Request body for the transaction endpoint: a mag order id plus optional error and device
 * details. Gson writes the nested objects as nested JSON objects and omits null ones. toString
 * returns that same JSON. The fields have only setters, because Gson reads private fields by
 * reflection.
 */
package com.evrorex.googleinapp.billing.models;

import com.google.gson.Gson;

public class HandleTransaction {
    private String magOrderId;
    /**
     * Inside this class, the name Error refers to the nested class below, not java.lang.Error.
     */
    private Error error;
    private Device device;

    public void setMagOrderId(String magOrderId) {
        this.magOrderId = magOrderId;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * An error code and message, both sent as strings.
     */
    public static class Error {
        private String errorCode;
        private String message;

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Device details. Every field is a String, including appVersionCode, so Gson writes each one
     * quoted.
     */
    public static class Device {
        private String deviceId;
        private String deviceName;
        private String country;
        private String os;
        private String osVersion;
        private String appVersion;
        private String appVersionCode;

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setAppVersionCode(String appVersionCode) {
            this.appVersionCode = appVersionCode;
        }
    }
}
