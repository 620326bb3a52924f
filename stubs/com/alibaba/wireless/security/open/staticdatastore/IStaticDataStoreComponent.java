// Stand-in for the SecurityGuard SDK's static data store (not served by any registry).
package com.alibaba.wireless.security.open.staticdatastore;

import com.alibaba.wireless.security.open.SecException;

public interface IStaticDataStoreComponent {
    String getAppKeyByIndex(int index, String defaultValue) throws SecException;
}
