/*
 * Requests one Tencent GDT native express ad for the PositionId.NATIVE slot, sized full width with
 * automatic height, and hands the container and the caller's listener to a
 * MyNativeExpressADListener. Video autoplay and the download-confirmation policy are set before
 * loadAD, so they apply to that request.
 */
package com.galtefen.basemoudle.gdt;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galtefen.basemoudle.adutil.manager.listener.OnADLoadListener;
import com.galtefen.basemoudle.base.PositionId;
import com.galtefen.basemoudle.constants.SPContanstans;
import com.galtefen.basemoudle.util.Rom;
import com.galtefen.basemoudle.util.SPUtil;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;

public class UtilAd {


    /**
     * 广点通原生
     *
     * @param container
     * @param activity
     */

    public static void showCustomAd(ViewGroup container, Activity activity, OnADLoadListener l) {
        try {
            NativeExpressAD adManager = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), PositionId.NATIVE,
                    new MyNativeExpressADListener(container, l));
            // 设置广告允许播放的网络条件
            adManager.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI) // WIFI 环境下可以自动播放视频
                    .setAutoPlayMuted(true) // 自动播放时为静音
                    .build());

            // The download confirmation dialog stays on (Default) if the stored SP_DIALOG_UPLOAD
            // flag is true or the ROM is Vivo or EMUI; a non-Vivo, non-EMUI device with the flag
            // false gets NOConfirm.
            adManager.setDownAPPConfirmPolicy((boolean) SPUtil.get(SPContanstans.SP_DIALOG_UPLOAD, false) || Rom.isVivo() || Rom.isEmui() ? DownAPPConfirmPolicy.Default : DownAPPConfirmPolicy.NOConfirm);
            // The count 1 asks for a single ad, and the result arrives later through the listener.
            adManager.loadAD(1);

        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught here, so any other exception from building or
            // loading the ad reaches the caller.
            Log.w("ContentValues", "ad size invalid.");
            Toast.makeText(activity, "请输入合法的宽高数值", Toast.LENGTH_SHORT).show();
        }
    }

}
