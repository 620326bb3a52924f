/*
 * Broadcast receiver whose onReceive has an empty body, so every broadcast it is given is ignored.
 */
package com.misarex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoopReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
