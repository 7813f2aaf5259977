// Stand-in for the Pangle (穿山甲) ads SDK's TTAdSdk (stubs/): hands out the ad manager; nothing to initialise.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
