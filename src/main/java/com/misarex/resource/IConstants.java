/*
 * Holds string constants for network requests, and builds endpoint addresses by appending an API
 * file name to the base address, as done for the crash-log upload address.
 */
package com.misarex.resource;

/**
 * 网络请求URL
 */
public class IConstants {
    public static final String BaseUrl = "http://api.posture-app.example/Api/iPosture/";
    public static String CODE = "status";
    public static String DATA = "info";
    public static String MESSAGE = "desc";
    public static String CODE_SUCCESS = "0";
    public static String PACKAGENAME = "com.misarex.activity";
    /**
     * BaseUrl is a compile-time constant, so it is already set when this initializer runs.
     */
    public static String uploadCrashLog = getConnectUrl("AddLog.aspx");

    public static String responseStatusCode = "0";

    /**
     * Trims the result, so trailing spaces in apiName are dropped.
     */
    private static String getConnectUrl(String apiName) {
        StringBuffer sb = new StringBuffer();
        sb.append(BaseUrl);
        sb.append(apiName);
        return sb.toString().trim();
    }

}
