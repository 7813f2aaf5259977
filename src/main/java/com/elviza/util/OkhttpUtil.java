/*
 * Resolves shared media links into clean-video data and downloads files. Every result goes back on
 * the UI thread of the given Activity. A resolve request first rejects links whose host matches
 * the blocklist in MainActivity.heiList. It then fetches one ShuiYinUrl record from Bmob and, on a
 * new background thread, calls the FirstUrl endpoint, falling back to the BeiYongUrl endpoint if
 * that yields nothing. Downloads run on their own thread and stream the body to disk. Each path in
 * jieXi and downLoadFile ends in one back() call, which delivers null on failure.
 */
package com.elviza.util;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.galtefen.basemoudle.bean.ShuiYinUrl;
import com.galtefen.basemoudle.util.LOG;
import com.google.gson.Gson;
import com.elviza.activity.MainActivity;
import com.elviza.bean.CleanWaterDataBeanBeiYong;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 去水印/获取封面/图集：解析分享链接
 * 解析接口地址来自Bmob的ShuiYinUrl表（FirstUrl 首选，失败后用 BeiYongUrl 备用），
 * 请求方式：GET <解析地址>?url=<分享链接>，返回 CleanWaterDataBeanBeiYong 的JSON。
 * 结果都在主线程回调，失败时回调 null。
 */
public class OkhttpUtil {
    private static final String TAG = "OkhttpUtil";

    /**
     * Single-method callback: T is the parsed bean for resolving and the saved file path for
     * downloads.
     */
    public interface OnDataBackListener<T> {
        void onDataBack(T data);
    }

    /**
     * Builds a new client on every call, so requests share no client instance or settings. Connect
     * and write stop at 10 s, reads may take up to 30 s, and NO_PROXY sends requests direct,
     * ignoring any system proxy.
     */
    private static OkHttpClient getClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)
                .build();
    }

    /**
     * 去水印：解析出无水印视频地址 data.url
     */
    public static void clearWarning(Activity activity, String url, OnDataBackListener<CleanWaterDataBeanBeiYong> listener) {
        // Both public entry points share one resolve path. They differ only in which field of the
        // result the caller reads (url or img).
        jieXi(activity, url, listener);
    }

    /**
     * 获取视频封面：data.img
     */
    public static void getFengMian(Activity activity, String url, OnDataBackListener<CleanWaterDataBeanBeiYong> listener) {
        jieXi(activity, url, listener);
    }

    /**
     * The blocklist check runs before any network use. The Bmob query runs before the HTTP calls
     * because it supplies the endpoint addresses they need.
     */
    private static void jieXi(final Activity activity, final String url, final OnDataBackListener<CleanWaterDataBeanBeiYong> listener) {
        if (isHei(url)) {
            LOG.e(TAG, "不支持的域名：" + url);
            back(activity, listener, null);
            return;
        }
        BmobQuery<ShuiYinUrl> query = new BmobQuery<ShuiYinUrl>();
        // Only the first ShuiYinUrl row is read, so one record is enough.
        query.setLimit(1);
        query.findObjects(new FindListener<ShuiYinUrl>() {
            @Override
            public void done(List<ShuiYinUrl> list, BmobException e) {
                // e is logged even when it is null, which is the case for an empty list.
                if (e != null || list == null || list.size() == 0) {
                    LOG.e(TAG, "获取解析地址失败：" + e);
                    back(activity, listener, null);
                    return;
                }
                final ShuiYinUrl shuiYinUrl = list.get(0);
                // request() blocks on execute(), so both calls run on a fresh thread rather than
                // inside the Bmob callback.
                new Thread() {
                    @Override
                    public void run() {
                        // A null from the first endpoint (empty address, non-200 status,
                        // exception, or no data part) triggers the backup. If both return null,
                        // the listener receives null.
                        CleanWaterDataBeanBeiYong data = request(shuiYinUrl.FirstUrl, url);
                        if (data == null) {
                            data = request(shuiYinUrl.BeiYongUrl, url);
                        }
                        back(activity, listener, data);
                    }
                }.start();
            }
        });
    }

    // 链接的域名在黑名单里则不解析
    private static boolean isHei(String url) {
        // Matches the exact host or any subdomain, ignoring case. With the entry "example.com",
        // the hosts "example.com" and "m.example.com" match, but "badexample.com" does not,
        // because the suffix check adds a leading dot. Links without a host are never blocked.
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Loops over a snapshot copy, so a change to the shared list during the loop cannot throw
        // ConcurrentModificationException here.
        for (String hei : new ArrayList<>(MainActivity.heiList)) {
            if (!TextUtils.isEmpty(hei) && (host.equalsIgnoreCase(hei) || host.toLowerCase().endsWith("." + hei.toLowerCase()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for an empty endpoint, a non-200 status, any exception, or a parsed body with
     * no data part, so callers need only a null check.
     */
    private static CleanWaterDataBeanBeiYong request(String api, String url) {
        if (TextUtils.isEmpty(api)) {
            return null;
        }
        try {
            // Appends the share link as an encoded url parameter, joining with & when the endpoint
            // already has a query. For example, "api?k=1" with the link "a b" gives
            // "api?k=1&url=a+b".
            String path = api + (api.contains("?") ? "&" : "?") + "url=" + URLEncoder.encode(url, "UTF-8");
            Request request = new Request.Builder().url(path).build();
            Response response = getClient().newCall(request).execute();
            try {
                if (response.code() != 200) {
                    LOG.e(TAG, api + " 返回 " + response.code());
                    return null;
                }
                // Parses the whole body into the bean. The check below treats an object without
                // data the same as a failed request.
                CleanWaterDataBeanBeiYong data = new Gson().fromJson(response.body().string(), CleanWaterDataBeanBeiYong.class);
                if (data == null || data.getData() == null) {
                    return null;
                }
                return data;
            } finally {
                // Closes the response on every path, including the early non-200 return.
                response.close();
            }
        } catch (Exception e) {
            LOG.e(TAG, api + " 解析失败：" + e);
            return null;
        }
    }

    /**
     * 下载文件到path，成功回调path，失败回调null
     */
    public static void downLoadFile(final Activity activity, final String url, final String path, final OnDataBackListener<String> listener) {
        // Runs the blocking download on a new thread. result stays null unless the whole body was
        // written.
        new Thread() {
            @Override
            public void run() {
                String result = null;
                try {
                    Request request = new Request.Builder().url(url).build();
                    Response response = getClient().newCall(request).execute();
                    try {
                        if (response.code() == 200) {
                            File file = new File(path);
                            // Creates any missing parent directories before the file is opened.
                            file.getParentFile().mkdirs();
                            InputStream in = response.body().byteStream();
                            // Copies in 8 KB chunks, and try-with-resources closes the file even
                            // if a read fails. A non-200 status skips this block and leaves result
                            // null.
                            try (OutputStream out = new FileOutputStream(file)) {
                                byte[] buf = new byte[8192];
                                int len;
                                while ((len = in.read(buf)) != -1) {
                                    out.write(buf, 0, len);
                                }
                            }
                            result = path;
                        }
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "下载失败：" + e);
                }
                // Called after the try/catch, so the listener hears back once whether the download
                // succeeded or threw.
                back(activity, listener, result);
            }
        }.start();
    }

    /**
     * Posts the listener call to the Activity's UI thread, so listeners can touch views directly.
     */
    private static <T> void back(Activity activity, final OnDataBackListener<T> listener, final T data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onDataBack(data);
            }
        });
    }
}
