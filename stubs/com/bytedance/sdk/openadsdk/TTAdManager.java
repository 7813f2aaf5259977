// Stand-in for the Pangle (穿山甲) ads SDK's TTAdManager (stubs/).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
