/*
 * Makes four blocking POST calls to server addresses held in Constant, and each call builds its
 * own OkHttpClient and returns the response text as a String. Call.execute() blocks until the
 * reply arrives or a timeout fires, and Android refuses network access on the main thread, so
 * these methods belong on a background thread. Login turns any failure into a JSON BaseReturnInfo
 * with success "0". Logout always reports success "1", and the two fetch methods return an empty
 * string on failure.
 */
package com.zendetro.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.zendetro.kindergarten.data.BaseReturnInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtil {
    /**
     * Tag passed to Log.e when a request fails, so the errors can be filtered in logcat.
     */
    private static String TAG = "OkHttpUtil";

    //登录接口
    public static String login(String account, String password){
        String returnMsg;
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // The connect timeout is counted in seconds, but the write and read timeouts are counted
        // in minutes, so the same Constant values give much longer waits for sending and
        // receiving.
        OkHttpClient okHttpClient = httpBuilder.
                connectTimeout(Constant.CONNECT_TIMEOUT, TimeUnit.SECONDS).
                writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.MINUTES).
                readTimeout(Constant.READ_TIMEOUT, TimeUnit.MINUTES).build();
        Gson gson = new Gson();
        try {
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("account", account);
            formBody.add("password", password);
            RequestBody body = formBody.build();
            Request request = new Request.Builder().url(Constant.LOGIN_ADDRESS).post(body).build();
            Response response = okHttpClient.newCall(request).execute();
            // isSuccessful is true only for HTTP codes 200 to 299; a reply such as 500 arrives
            // here without an exception and is mapped to the same network-error JSON as an
            // IOException.
            if(response.isSuccessful()){
                // string() reads the whole body into memory, and an IOException while reading goes
                // to the catch block like a failed connection.
                returnMsg= response.body().string();
            }else {
                BaseReturnInfo baseReturnInfo = new BaseReturnInfo();
                baseReturnInfo.setMessage(Constant.ERROR_NETWORK_TIP);
                baseReturnInfo.setSuccess("0");
                returnMsg = gson.toJson(baseReturnInfo);
            }
            // Closing releases the connection held by the response back to the client.
            response.close();
        } catch (IOException e) {
            BaseReturnInfo baseReturnInfo = new BaseReturnInfo();
            baseReturnInfo.setMessage(Constant.ERROR_NETWORK_TIP);
            baseReturnInfo.setSuccess("0");
            returnMsg = gson.toJson(baseReturnInfo);
            Log.e(TAG, "登录接口请求出错"+e);
        }
        return returnMsg;
    }

    //登出接口，无论服务端结果如何都返回成功
    public static String logout(String ticketid){
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        OkHttpClient okHttpClient = httpBuilder.
                connectTimeout(Constant.CONNECT_TIMEOUT, TimeUnit.SECONDS).
                writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.MINUTES).
                readTimeout(Constant.READ_TIMEOUT, TimeUnit.MINUTES).build();
        Gson gson = new Gson();
        try {
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("ticketid", ticketid);
            RequestBody body = formBody.build();
            Request request = new Request.Builder().url(Constant.LOGOUT_ADDRESS).post(body).build();
            Response response = okHttpClient.newCall(request).execute();
            if(response.isSuccessful()){
                response.body().string();
            }else {
                BaseReturnInfo baseReturnInfo = new BaseReturnInfo();
                baseReturnInfo.setMessage(Constant.ERROR_NETWORK_TIP);
                baseReturnInfo.setSuccess("0");
                gson.toJson(baseReturnInfo);
            }
            response.close();
        } catch (IOException e) {
            BaseReturnInfo baseReturnInfo = new BaseReturnInfo();
            baseReturnInfo.setMessage(Constant.ERROR_NETWORK_TIP);
            baseReturnInfo.setSuccess("0");
            gson.toJson(baseReturnInfo);
            Log.e(TAG, "登出接口请求出错"+e);
        }
        // The reply is success "1" with an empty message, and the server body read above is not
        // passed back.
        BaseReturnInfo baseReturnInfo = new BaseReturnInfo();
        baseReturnInfo.setMessage("");
        baseReturnInfo.setSuccess("1");
        return gson.toJson(baseReturnInfo);
    }

    //获取评估信息
    public static String getProcessInfo(String ticketid){
        String returnMsg="";
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        OkHttpClient okHttpClient = httpBuilder.
                connectTimeout(Constant.CONNECT_TIMEOUT, TimeUnit.SECONDS).
                writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.MINUTES).
                readTimeout(Constant.READ_TIMEOUT, TimeUnit.MINUTES).build();
        try {
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("ticketid", ticketid);
            RequestBody body = formBody.build();
            // The ticket id is sent twice: it is appended to the URL as a query parameter and also
            // added as a form field.
            Request request = new Request.Builder().url(Constant.DOWNLOAD_PROCESSINFO + "?ticketid=" + ticketid).post(body).build();
            Response response = okHttpClient.newCall(request).execute();
            if(response.isSuccessful()){
                returnMsg= response.body().string();
            }
            response.close();
        } catch (IOException e) {
            Log.e(TAG, "获取评估信息出错"+e);
        }
        // The result is an empty string when the status is not 2xx and when an IOException occurs,
        // so callers cannot tell these cases apart from an empty reply.
        return returnMsg;
    }

    /**
     * 获取最新版本信息
     * @return 服务端返回的内容，失败时为空字符串
     */
    public static String getVersionsInfo() {
        String returnMsg = "";
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // Unlike the other methods, all three timeouts are fixed at 10 seconds instead of being
        // read from Constant.
        OkHttpClient okHttpClient = httpBuilder.
                connectTimeout(10, TimeUnit.SECONDS).
                writeTimeout(10, TimeUnit.SECONDS).
                readTimeout(10, TimeUnit.SECONDS).
                build();
        try {
            FormBody.Builder formBody = new FormBody.Builder();
            // A FormBody with no fields gives an empty POST body, because the request sends no
            // parameters.
            RequestBody body = formBody.build();
            Request request = new Request.Builder().url(Constant.VERSION_INFO).post(body).build();
            Response response = okHttpClient.newCall(request).execute();
            if(response.isSuccessful()){
                returnMsg = response.body().string();
            }
            response.close();
        } catch (IOException e) {
            Log.e(TAG, "获取最新版本信息出错" + e);
        }
        return returnMsg;
    }
}
