/*
 * Service that overrides only onBind and returns null from it, so clients cannot bind to it.
 */
package com.misarex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class LoopService2 extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
