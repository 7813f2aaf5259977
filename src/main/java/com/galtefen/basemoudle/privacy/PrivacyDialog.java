/*
 * Gates the first launch behind a consent dialog, then fetches ad settings from Bmob and tells the
 * caller whether to request permissions. check reads the stored consent flag. If the flag is set,
 * check goes straight to loadADSet; otherwise it shows a dialog whose two linked titles open
 * TermsActivity and PrivacyPolicyActivity. Declining finishes the activity, while agreeing stores
 * the flag and continues to loadADSet. loadADSet copies the first remote ADSetBean into
 * SharedPreferences through SPUtil. It then sets BaseSplashActivity.isApplyQuanXian from the
 * stored no-permission flag and calls the listener.
 */
package com.galtefen.basemoudle.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.galtefen.basemoudle.adutil.manager.bean.ADSetBean;
import com.galtefen.basemoudle.base.BaseSplashActivity;
import com.galtefen.basemoudle.base.PositionId;
import com.galtefen.basemoudle.constants.SPContanstans;
import com.galtefen.basemoudle.util.SPUtil;

import java.util.List;

/**
 * 首次启动的隐私政策弹窗；同意后拉取广告设置，再回调加载开屏
 */
public class PrivacyDialog {
    /**
     * SharedPreferences key for consent; once it is true, the dialog is never shown again.
     */
    private static final String SP_PRIVACY_AGREE = "SP_PRIVACY_AGREE";

    public interface OnLoadSplashADListener {
        /**
         * @param quanxian 0 申请权限（正常拉取广告），1 不申请权限
         */
        void load(int quanxian);
    }

    /**
     * The listener is reached either at once or after agreement. If the user declines it is never
     * called, because the activity is finished instead.
     */
    public static void check(final Activity activity, final OnLoadSplashADListener listener) {
        if ((boolean) SPUtil.get(SP_PRIVACY_AGREE, false)) {
            loadADSet(listener);
            return;
        }
        String text = "欢迎使用本应用！使用前请您仔细阅读《用户协议》和《隐私政策》，点击“同意”即表示您已阅读并同意上述协议。";
        SpannableString span = new SpannableString(text);
        // indexOf finds each title together with its book-title marks. Each title is six
        // characters long, which matches the fixed span length used in setLink.
        setLink(activity, span, text.indexOf("《用户协议》"), TermsActivity.class);
        setLink(activity, span, text.indexOf("《隐私政策》"), PrivacyPolicyActivity.class);
        TextView message = new TextView(activity);
        // 20dp converted to pixels using the screen density. The bottom padding is 0 because the
        // dialog buttons follow the text.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, 0);
        message.setText(span);
        // LinkMovementMethod is required for the ClickableSpans to receive taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // The dialog is not cancelable, so back presses and outside taps cannot dismiss it; the
        // two buttons are the only way out.
        new AlertDialog.Builder(activity)
                .setTitle("用户协议和隐私政策")
                .setView(message)
                .setCancelable(false)
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the fetch, so a later launch skips the dialog
                        // even if the fetch fails.
                        SPUtil.put(SP_PRIVACY_AGREE, true);
                        loadADSet(listener);
                    }
                })
                .show();
    }

    /**
     * Marks six characters from start, the length of each bracketed title. start must be a valid
     * index: a title that is not found (indexOf gives -1) would make setSpan throw.
     */
    private static void setLink(final Activity activity, SpannableString span, int start, final Class<?> page) {
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                activity.startActivity(new Intent(activity, page));
            }
        }, start, start + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 拉取后台广告设置存入本地，拉取失败沿用本地已存的设置
     */
    private static void loadADSet(final OnLoadSplashADListener listener) {
        BmobQuery<ADSetBean> query = new BmobQuery<>();
        // Only the first row is read, because the settings are kept as a single record.
        query.setLimit(1);
        query.findObjects(new FindListener<ADSetBean>() {
            @Override
            public void done(List<ADSetBean> list, BmobException e) {
                // On an error or an empty result nothing is written, so previously stored values,
                // or the readers' defaults, stay in effect.
                if (e == null && list.size() > 0) {
                    ADSetBean bean = list.get(0);
                    // putInt skips null fields, so a column left empty on the server does not
                    // overwrite the local value.
                    putInt(PositionId.SP_GDT_SPLASH, bean.GDT_SPLASH);
                    putInt(PositionId.SP_GDT_BANNER, bean.GDT_BANNER);
                    putInt(PositionId.SP_GDT_NATIVE, bean.GDT_NATIVE);
                    putInt(PositionId.SP_GDT_REWARD, bean.GDT_REWARD);
                    putInt(PositionId.SP_CSJ_SPLASH, bean.CSJ_SPLASH);
                    putInt(PositionId.SP_CSJ_BANNER, bean.CSJ_BANNER);
                    putInt(PositionId.SP_CSJ_NATIVE, bean.CSJ_NATIVE);
                    putInt(PositionId.SP_CSJ_REWARD, bean.CSJ_REWARD);
                    // SPUtil.put chooses how to store this value from its runtime type.
                    SPUtil.put(SPContanstans.SP_ONPAUSETIME, bean.onPauseTime);
                    if (bean.No_Permission != null) {
                        SPUtil.put(SPContanstans.SP_NO_PERMISSION, bean.No_Permission);
                    }
                    if (bean.Dialog_Upload != null) {
                        SPUtil.put(SPContanstans.SP_DIALOG_UPLOAD, bean.Dialog_Upload);
                    }
                }
                // Runs on success and on failure alike. Permissions are requested unless the
                // stored no-permission flag is true, whether that flag was just saved or kept from
                // an earlier run.
                BaseSplashActivity.isApplyQuanXian = !(boolean) SPUtil.get(SPContanstans.SP_NO_PERMISSION, false);
                // Maps true to 0 and false to 1, as described in the load javadoc.
                listener.load(BaseSplashActivity.isApplyQuanXian ? 0 : 1);
            }
        });
    }

    /**
     * Takes a boxed Integer so that values absent on the server arrive as null and are skipped.
     */
    private static void putInt(String key, Integer value) {
        if (value != null) {
            SPUtil.put(key, value);
        }
    }
}
