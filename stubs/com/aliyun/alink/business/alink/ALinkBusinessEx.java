// Stand-in for the Alink IoT cloud (a server that commands other machines, not rebuilt here): every request
// succeeds with code "1000"; a device registration answers a uuid made from the request's own params.
package com.aliyun.alink.business.alink;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.business.mtop.MTopResponseData;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

public class ALinkBusinessEx {
    public interface IListener {
        void onSuccess(TransitoryRequest request, TransitoryResponse response);

        void onFailed(TransitoryRequest request, AError error);
    }

    public void request(TransitoryRequest request, IListener listener) {
        MTopResponseData data = new MTopResponseData();
        data.code = "1000";
        data.msg = "success";
        if ("mtop.openalink.app.core.device.register.byuser".equals(request.getMethod())) {
            JSONObject uuid = new JSONObject();
            uuid.put("uuid", request.getParams().get("model") + "-" + request.getParams().get("sn"));
            data.data = uuid.toJSONString();
        }
        MTopResponse response = new MTopResponse();
        response.data = data;
        listener.onSuccess(request, new TransitoryResponse(response));
    }
}
