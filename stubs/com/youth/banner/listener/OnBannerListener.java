/*
 * Stand-in for com.youth.banner:banner 1.x (not served by any registry reachable here) (stubs/).
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
