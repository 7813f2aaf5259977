/*
 * Activity that receives WeChat SDK results. It passes each launch intent to
 * MyApplication.getWxApi().handleIntent, which calls back onReq or onResp. A successful pay
 * response posts RxBus code 10066 with an empty payload. Every response closes the activity.
 */
package com.elviza.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elviza.activity.MyApplication;
import com.galtefen.basemoudle.rxbus.RxBus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the SDK cannot handle the intent, no callback will come, so the activity finishes at
        // once.
        if (!MyApplication.getWxApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return the newest launch intent, not the first
        // one.
        setIntent(intent);
        MyApplication.getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a pay-command response with ERR_OK posts the event; cancelled or failed payments
        // just finish the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            RxBus.getDefault().post(10066, "");
        }
        finish();
    }
}
