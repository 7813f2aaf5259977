/*
 * Single-method callback for an ad reward event.
 */
package com.galtefen.basemoudle.adutil.manager.listener;

public interface OnADRewardListener {
    public void onAdReward();
}
