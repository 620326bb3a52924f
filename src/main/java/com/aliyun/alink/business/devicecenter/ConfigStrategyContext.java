/*
 * Holds one config strategy and forwards start and stop calls to it. It records the params of the
 * running config in AlinkHelper.lastConfigParams. setStrategy has to come first: with no strategy
 * set, both calls only log.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCTraceHelper;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;
import java.util.Map;

public class ConfigStrategyContext {

    private IConfigStrategy strategy = null;

    public void setStrategy(IConfigStrategy strategy) {
        this.strategy = strategy;
    }

    public void startConfig2(IConfigCallback callback, DCConfigParams params) throws Exception {
        if (strategy != null) {
            // If startConfig throws, the exception propagates before lastConfigParams is set or
            // any trace event is sent.
            strategy.startConfig(callback, params);
            AlinkHelper.lastConfigParams = params;

            // Only a non-null type other than Alibaba sends ALP_provisionStart, with the type name
            // as solution and the ssid; null params or type send nothing.
            if (params != null && params.type != null && params.type != DCType.Alibaba) {
                Map<String,String> map = new HashMap<>();
                map.put("solution", params.type.toString());
                map.put("ssid", params.ssid);
                DCTraceHelper.getInstance().sendEvent("ALP_provisionStart", map);
            }
        } else {
            ALog.e("AlinkDC_ConfigStrategyContext", "startConfig(), strategy empty");
        }
    }

    public void stopConfig2() {
        if (strategy != null) {
            strategy.stopConfig();
            // With no strategy, lastConfigParams keeps its previous value.
            AlinkHelper.lastConfigParams = null;
        } else {
            ALog.d("AlinkDC_ConfigStrategyContext", "stopConfig(), strategy empty");
        }
    }

}
