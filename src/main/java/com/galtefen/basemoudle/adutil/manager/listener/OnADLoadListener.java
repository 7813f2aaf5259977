/*
 * Ad load callback where onSuccess is an optional no-op override and onError is required.
 */
package com.galtefen.basemoudle.adutil.manager.listener;

public abstract class OnADLoadListener {
    public void onSuccess() {
    }

    public abstract void onError(String msg);

}
