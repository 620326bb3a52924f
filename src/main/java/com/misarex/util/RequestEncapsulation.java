/*
 * Collects the URL, headers, form parameters and files for one request, and RequestUtil reads them
 * back through the getters to build its call. Each map keeps one value per key, so adding the same
 * key again replaces the earlier value.
 */
package com.misarex.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 用法：new RequestEncapsulation(url)
 * 创建一个新对象
 */

public class RequestEncapsulation {
    private Map<String, String> params_map;
    private Map<String, String> head_map;
    private Map<String, File> file_map;
    private String requestUrl = "";

    public RequestEncapsulation(String url) {
        this.requestUrl = url;
        head_map = new HashMap<>();
        params_map = new HashMap<>();
        file_map = new HashMap<>();
    }

    public void addHeader(String key, String value) {
        head_map.put(key, value);
    }

    public void addParam(String key, String value) {
        params_map.put(key, value);
    }

    public void addFile(String key, File file) {
        file_map.put(key, file);
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * Returns the live map, so any change the caller makes shows up in requests built later from
     * this object.
     */
    public Map<String, String> getParams_map() {
        return params_map;
    }

    public Map<String, File> getFile_map() {
        return file_map;
    }

    public Map<String, String> getHead_map() {
        return head_map;
    }
}
