/*
 * Stand-in for com.lxj:xpopup (not served by any registry reachable here) (stubs/).
 */
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
