/*
 * Broadcast receiver with an explicit no-argument constructor and an empty onReceive, so every
 * broadcast it receives is ignored.
 */
package com.misarex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoopReceiver2 extends BroadcastReceiver {
    public LoopReceiver2() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
