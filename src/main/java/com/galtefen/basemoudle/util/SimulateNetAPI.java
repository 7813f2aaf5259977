/*
 * Reads a whole asset file as UTF-8 text, standing in for a network request: the public method
 * opens the asset by path and hands the stream to a helper that reads it as one token. Any failure
 * is printed and gives null.
 */
package com.galtefen.basemoudle.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * 模拟一个本地的网络请求
 *
 */

public class SimulateNetAPI {
    public static String getOriginalFundData(Context context, String path) {
        String json = null;
        try {
            InputStream input = context.getAssets().open(path);
            json = convertStreamToString(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private static String convertStreamToString(java.io.InputStream is) {
        String s = null;
        try {
            // The \A delimiter matches only at the start of input, so next() returns the entire
            // stream, and an empty file gives null.
            Scanner scanner = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A");
            s = scanner.hasNext() ? scanner.next() : null;
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }
}
