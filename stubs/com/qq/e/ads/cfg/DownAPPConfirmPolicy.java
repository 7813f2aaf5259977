// Stand-in for the GDT (优量汇) ads SDK's DownAPPConfirmPolicy (stubs/).
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default, NOConfirm
}
