// Stand-in for the GDT (优量汇) ads SDK's SDKStatus (stubs/).
package com.qq.e.comm.managers.status;

public class SDKStatus {
    public static String getIntegrationSDKVersion() {
        return "stand-in";
    }
}
