package com.misarex.ble.javabean;

import android.util.Log;

/**
 * Holds four temperature readings as strings: the current, new, old and difference values. Nothing
 * in it converts or checks them.
 */
public class TemperatureModle {
    private String temperature;
    private String new_temperature;
    private String old_temperature;
    private String diff_temperature;

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
    public String getNew_temperature() {
        // Each read logs a fixed marker under tag "123". The other accessors have no side effects.
        Log.i("123", "====");
        return new_temperature;
    }
    public void setNew_temperature(String new_temperature) {
        this.new_temperature = new_temperature;
    }
    public String getOld_temperature() {
        return old_temperature;
    }
    public void setOld_temperature(String old_temperature) {
        this.old_temperature = old_temperature;
    }
    public String getDiff_temperature() {
        return diff_temperature;
    }
    public void setDiff_temperature(String diff_temperature) {
        this.diff_temperature = diff_temperature;
    }
}
