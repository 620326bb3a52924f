// Stand-in for the SecurityGuard SDK (not served by any registry): its store holds no key.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;

public class SecurityGuardManager {
    public interface Initializer {
        void initialize(Context context);
    }

    private static final SecurityGuardManager INSTANCE = new SecurityGuardManager();

    public static Initializer getInitializer() {
        return new Initializer() {
            @Override
            public void initialize(Context context) {
            }
        };
    }

    public static SecurityGuardManager getInstance(Context context) throws SecException {
        return INSTANCE;
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return new IStaticDataStoreComponent() {
            @Override
            public String getAppKeyByIndex(int index, String defaultValue) {
                return defaultValue;
            }
        };
    }
}
