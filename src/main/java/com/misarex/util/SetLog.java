/*
 * Writes an info-level message to Logcat under the devlog tag.
 */
package com.misarex.util;

import android.app.Activity;
import android.util.Log;

public class SetLog extends Activity {
    public void SetZhoujieLog(String msg) {
        Log.i("devlog",msg);
    }
}
