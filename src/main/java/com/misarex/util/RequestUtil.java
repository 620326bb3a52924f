/*
 * Sends form POST and query-string GET requests built from a RequestEncapsulation through one
 * shared OkHttpClient, and hands the body text to a BaseCallBack. doPost and doGet run the
 * blocking call on an RxJava io thread and deliver on the Android main thread. They then judge
 * success from the JSON body: doPost compares BaseBean's status with
 * IConstants.responseStatusCode, and doGet compares the CODE field with IConstants.CODE_SUCCESS.
 * doPostAsync uses OkHttp's enqueue instead, judges only the HTTP status, and calls back on an
 * OkHttp worker thread.
 */
package com.misarex.util;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.misarex.bean.BaseBean;
import com.misarex.myinterface.BaseCallBack;
import com.misarex.resource.IConstants;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 用法：
 * 1，RequestEncapsulation requestEncapsulation = new RequestEncapsulation(URL);
 * 2, requestEncapsulation.addHeader(key,value)
 * requestEncapsulation.addParam(key,value)
 * ......
 * <p>
 * 3,RequestUtil.doPost(requestEncapsulation, new BaseCallBack<String>())
 */

public class RequestUtil {

    /**
     * Shared by all requests, so they reuse one connection pool and one dispatcher.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * post请求
     */
    public static void doPost(final RequestEncapsulation requestEncapsulation, final BaseCallBack<String> baseCallBack) {

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestEncapsulation.getRequestUrl());

        // Headers are copied in map iteration order, one value per key, because the source map
        // holds only one value for each key.
        Iterator iterator = requestEncapsulation.getHead_map().keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            requestBuilder.addHeader(key, requestEncapsulation.getHead_map().get(key));
        }
        // Parameters become a form-urlencoded body; FormBody encodes names and values itself, so
        // they are added here unencoded.
        FormBody.Builder requestBody = new FormBody.Builder();
        iterator = requestEncapsulation.getParams_map().keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            requestBody.add(key, requestEncapsulation.getParams_map().get(key));
        }

        // post() sets the method; with no parameters the body is an empty form.
        final Request request = requestBuilder.post(requestBody.build()).build();


        // Nothing is sent until subscribe below, and each subscription runs the request once.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    // string() reads the whole body; any HTTP status reaches onNext, and only the
                    // JSON status decides between success and error.
                    subscriber.onNext(response.body().string());
                    subscriber.onCompleted();
                } catch (IOException e) {
                    // An IOException goes to the Observer below, which tells baseCallBack on the
                    // main thread.
                    subscriber.onError(new IOException("服务器连接异常，请稍后重试"));
                    LogUtil.e(e.getMessage());
                }
            }
        }).subscribeOn(Schedulers.io())//指定异步订阅
                .observeOn(AndroidSchedulers.mainThread())//指定订阅的线程为主线程
                .subscribe(new Observer<String>() {
                    @Override
                    public void onError(Throwable e) {
                        // Receives the fixed server-error message created in the catch above; the
                        // original exception text is only logged.
                        baseCallBack.onError(e.getMessage());
                    }

                    @Override
                    public void onNext(String data) {
                        LogUtil.e("RequestUtil" + "==onGet==" + data);
                        // fastjson maps the body onto BaseBean; a status equal to
                        // IConstants.responseStatusCode passes the raw body to onSuccess, and any
                        // other status passes the server's desc to onError.
                        BaseBean baseBean = JSONObject.parseObject(data, BaseBean.class);
                        if (baseBean.getStatus().equals(IConstants.responseStatusCode)) {
                            baseCallBack.onSuccess(data);
                        } else {
                            baseCallBack.onError(baseBean.getDesc());
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Callbacks run on an OkHttp thread, not on the main thread, so callers must post any UI work
     * themselves.
     */
    public static void doPostAsync(RequestEncapsulation requestEncapsulation, final BaseCallBack<String> baseCallBack) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestEncapsulation.getRequestUrl());

        Iterator iterator = requestEncapsulation.getHead_map().keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            requestBuilder.addHeader(key, requestEncapsulation.getHead_map().get(key));
        }
        FormBody.Builder requestBody = new FormBody.Builder();
        iterator = requestEncapsulation.getParams_map().keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            requestBody.add(key, requestEncapsulation.getParams_map().get(key));
        }

        final Request request = requestBuilder.post(requestBody.build()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Passes the raw exception message, whereas doPost replaces it with a fixed text.
                baseCallBack.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful covers codes 200 to 299, and the body is passed on unparsed, so no
                // JSON status check happens here.
                if (response.isSuccessful()) {
                    baseCallBack.onSuccess(response.body().string());
                } else {
                    // message() is the HTTP reason phrase, for example Not Found for a 404.
                    baseCallBack.onError(response.message());
                }

            }
        });
    }

    /**
     * The parameters are appended as a query string, so the base URL must not already contain one.
     */
    public static void doGet(RequestEncapsulation requestEncapsulation, final BaseCallBack<String> baseCallBack) {
        Request.Builder requestBuilder = new Request.Builder();
        Iterator iterator = requestEncapsulation.getHead_map().keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            requestBuilder.addHeader(key, requestEncapsulation.getHead_map().get(key));
        }
        String requestUrl = "";
        if (requestEncapsulation.getParams_map().size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            iterator = requestEncapsulation.getParams_map().keySet().iterator();
            boolean queryStarted = false;
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // The first key gets ? and the rest get &, with only values encoded; the map {a=1,
                // b=x y} gives url?a=1&b=x%20y, in HashMap order.
                if (!queryStarted) {
                    stringBuffer.append("?");
                    stringBuffer.append(key);
                    stringBuffer.append("=");
                    stringBuffer.append(Uri.encode(requestEncapsulation.getParams_map().get(key)));
                    queryStarted = true;
                } else {
                    stringBuffer.append("&");
                    stringBuffer.append(key);
                    stringBuffer.append("=");
                    stringBuffer.append(Uri.encode(requestEncapsulation.getParams_map().get(key)));
                }
            }
            requestUrl = requestEncapsulation.getRequestUrl() + stringBuffer.toString();
        } else {
            requestUrl = requestEncapsulation.getRequestUrl();
        }
        LogUtil.e("requestUrl====" + requestUrl);
        LogUtil.e("requestUrl==CNM==" + requestEncapsulation.getRequestUrl());
        // With no parameters the base URL is used unchanged.
        requestBuilder.url(requestUrl);
        final Request request = requestBuilder.get().build();

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    subscriber.onNext(response.body().string());
                    subscriber.onCompleted();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The original IOException is passed on here, so the callback shows its own
                    // message.
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())//指定异步订阅
                .observeOn(AndroidSchedulers.mainThread())//指定订阅的线程为主线程
                .subscribe(new Observer<String>() {
                    @Override
                    public void onError(Throwable e) {
                        // A null throwable is skipped, and then the callback is not called at all.
                        if (e != null) {
                            baseCallBack.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(String data) {
                        LogUtil.e("RequestUtil" + "==onGet==" + data);
                        BaseBean baseBean = JSONObject.parseObject(data, BaseBean.class);

                        try {
                            // Success is read from the CODE field with org.json; a body that is
                            // not an object, or one without that field, throws JSONException and
                            // the callback gets the JSON parse message.
                            org.json.JSONObject jsonObject = new org.json.JSONObject(data);
                            String code = jsonObject.getString(IConstants.CODE);
                            if (code.equals(IConstants.CODE_SUCCESS)) {
                                baseCallBack.onSuccess(data);
                            } else {
                                // Otherwise the BaseBean desc is passed on with every Error:
                                // removed, so Error:timeout becomes timeout.
                                baseCallBack.onError(baseBean.getDesc().replace("Error:", ""));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            baseCallBack.onError("JSON无法解析");
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }
}
