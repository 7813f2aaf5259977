/*
 * Stand-in for com.lxj:xpopup (not served by any registry reachable here) (stubs/).
 */
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
