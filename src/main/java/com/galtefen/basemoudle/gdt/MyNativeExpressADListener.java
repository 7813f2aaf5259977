/*
 * Receives GDT native express ad callbacks and shows the result in a given container. On load it
 * destroys any previously held ad view, makes the container visible, clears it, then adds and
 * renders the first ad of the list. On close it empties and hides the container. A no-ad event
 * goes to the supplied OnADLoadListener as an error message with code and text; the other
 * callbacks only log.
 */
package com.galtefen.basemoudle.gdt;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galtefen.basemoudle.adutil.manager.listener.OnADLoadListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/*
 *广点通原生
 */
public class MyNativeExpressADListener implements NativeExpressAD.NativeExpressADListener {
    private static final String TAG = "NativeExpressActivity";
    private ViewGroup container;
    /**
     * The ad view currently shown, kept so the next load can destroy it before replacing it.
     */
    private NativeExpressADView nativeExpressADView;
    OnADLoadListener loadFaildListener;

    public MyNativeExpressADListener(ViewGroup container, OnADLoadListener loadFaildListener) {
        this.container = container;
        this.loadFaildListener = loadFaildListener;
    }

    @Override
    public void onNoAD(AdError adError) {
        loadFaildListener.onError("adLoad>>>>>onError>>>>>>" + adError.getErrorCode() + "：" + adError.getErrorMsg());
        Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s", adError.getErrorCode(),
                adError.getErrorMsg()));

    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // Only the first ad is used; an empty list would throw here.
        nativeExpressADView = adList.get(0);
        container.addView(nativeExpressADView);
        nativeExpressADView.render();

    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i(TAG, "onRenderSuccess");
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i(TAG, "onADClosed");
        // Hides only when something was shown, so a close on an empty container leaves its
        // visibility unchanged.
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i(TAG, "onADLeftApplication");
    }

}
