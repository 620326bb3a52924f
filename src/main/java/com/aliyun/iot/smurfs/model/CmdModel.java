/*
 * Wraps one command as a JSON object and reads its string fields, turning every failure into a
 * neutral value instead of an exception. The factories build a command from JSON text; the getters
 * return "" when a key is missing or its value is not a string, and get128UUID returns null when
 * the uuid cannot become a java.util.UUID.
 */
package com.aliyun.iot.smurfs.model;

import android.util.Log;

import com.aliyun.iot.smurfs.utils.DataConvertUitl;

import java.util.UUID;

import org.json.JSONObject;

public class CmdModel {
    public JSONObject jsonObject;

    public static CmdModel makeFromJson(String string) {
        CmdModel result  = new CmdModel();
        try {
            // Text that fails to parse leaves an empty object, so makeFromJson("abc").getMethod()
            // returns "" rather than throwing.
            result.jsonObject = new JSONObject(string);
        }
        catch (Exception e) {
            result.jsonObject = new JSONObject();
        }

        return result;
    }

    public static CmdModel makelFromMethod(String method) {
        // org.json accepts single-quoted strings, so makelFromMethod("connect") yields
        // {"method":"connect"}.
        return CmdModel.makeFromJson("{'method':'" + method + "'}");
    }

    public String getModel() {
        try {
            return (String)(this.jsonObject.get("model"));
        }
        catch (Exception e) {
            return  "";
        }
    }

    public String getMac() {
        try {
            return (String)(this.jsonObject.get("mac"));
        }
        catch (Exception e) {
            return  "";
        }
    }

    public String getScriptUrl() {
        try {
            return (String)(this.jsonObject.get("scriptUrl"));
        }
        catch (Exception e) {
            return  "";
        }
    }

    public String getMethod() {
        try {
            return (String)(this.jsonObject.get("method"));
        }
        catch (Exception e) {
            return  "";
        }
    }

    public String getUUIDString() {
        try {
            // Lowercased, so a stored "FFE1" comes back as "ffe1".
            return ((String)(this.jsonObject.get("uuid"))).toLowerCase();
        }
        catch (Exception e) {
            return  "";
        }
    }

    public String getData() {
        try {
            return (String)(this.jsonObject.get("data"));
        }
        catch (Exception e) {
            return  "";
        }
    }

    public UUID get128UUID() {
        try {
            // Any exception from the conversion or the parse is logged and null is returned, so
            // callers must check for null.
            return UUID.fromString(DataConvertUitl.to128UUID(this.getUUIDString()));
        } catch (Exception e) {
            Log.d("CmdModel","exception at get128UUID :" + e.toString());
            return null;
        }
    }

    @Override
    public String toString() {
        return this.jsonObject.toString();
    }
}
