/*
 * Sends form-encoded POSTs to the configured server on a new thread and delivers the outcome on
 * the main thread. Each public method builds the body and names the path and the success tag. post
 * does the I/O, then posts exactly one callback to the handler.
 */
package net.selbetec.ybel.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import net.selbetec.ybel.R;
import net.selbetec.ybel.listener.BaseListener;

/**
 * @describe 请求网络：子线程 POST 到 R.string.server_url，主线程回调
 */
public class RequestManner {
    /**
     * Bound to the main looper, so both callbacks run on the UI thread whichever thread made the
     * request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 获取登录验证码
     */
    public void getLoginCodeMethod(Context context, String phone, int type, BaseListener listener) {
        post(context, "sendCode", "phone=" + phone + "&type=" + type, "SENDSUCCESS", listener);
    }

    /**
     * 验证码登录
     */
    public void codeLoginMethod(Context context, String phone, String code, int type, BaseListener listener) {
        post(context, "codeLogin", "phone=" + phone + "&code=" + code + "&type=" + type, "LOGINSUCCESS", listener);
    }

    private void post(Context context, String path, String params, String status, BaseListener listener) {
        String url = context.getString(R.string.server_url) + path;
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.getOutputStream().write(params.getBytes("UTF-8"));
                //服务器拒绝时（4xx）getInputStream 抛出 IOException
                String json = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                handler.post(() -> listener.requestSuccess(status, json));
            } catch (IOException e) {
                // On failure the status argument is the path, such as "codeLogin", not the success
                // tag, so a shared listener can tell which request failed.
                handler.post(() -> listener.requestFailure(path, e));
            }
        }).start();
    }
}
