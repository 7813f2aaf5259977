/*
 * Shows the current user's membership status and a price list of membership plans, and starts a
 * WeChat payment for the plan whose button is tapped. onCreate binds the views, starts the Bmob
 * query for Money records and subscribes to an RxBus event that refreshes the user header.
 * queryMoney fills one row per vip type and wires each row's button to run createOrder on a new
 * thread. createOrder asks WXController for signed pay parameters, records the order through
 * MyUtil, stores its order code under ORDER_CODE and then sends the PayReq through the app's
 * WeChat API. Every onResume reads that stored code and, when the WeChat order query reports
 * SUCCESS, hands it to MyUtil.queryOrder.
 */
package com.elviza.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.galtefen.basemoudle.bmobdata.Money;
import com.galtefen.basemoudle.rxbus.RxBus;
import com.galtefen.basemoudle.util.DateUtils;
import com.galtefen.basemoudle.util.GlideUtils;
import com.galtefen.basemoudle.util.MyUtil;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.Titlebar;
import com.galtefen.basemoudle.util.ToastUtil;
import com.galtefen.basemoudle.util.UiUtil;
import com.galtefen.basemoudle.util.UserUtil;
import com.galtefen.basemoudle.wxpayservice.WXController;
import com.galtefen.basemoudle.wxpayservice.WXserviceImpl;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.elviza.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * 支付界面
 */
public class OpenVipActivity extends FragmentActivity {
    /**
     * Loading overlay shown while prices load and while an order is being created; it is dismissed
     * on both outcomes of queryMoney and on the success, error and exception paths of createOrder.
     */
    PromptDialog promptDialog;
    ImageView iv_icon;
    ImageView iv_vip;
    /**
     * Each plan row has three views: the selling price, a struck-through higher price and a
     * button; queryMoney maps the six rows to vip types 6 down to 1 in the order they are declared
     * here.
     */
    TextView tv_nick_name, tv_vip_status, tv_price_yongjiu, tv_price_gray_yongjiu, tv_btn_yongjiu,
            tv_price_yinian, tv_price_gray_yinian, tv_btn_yinian,
            tv_price_bannian, tv_price_gray_bannian, tv_btn_bannian,
            tv_price_jidu, tv_price_gray_jidu, tv_btn_jidu, tv_price_yuedu, tv_price_gray_yuedu, tv_btn_yuedu,
            tv_price_tiyan, tv_price_gray_tiyan, tv_btn_tiyan;
    LinearLayout ll_jiage;
    /**
     * Shared by all plan buttons; createOrder calls it from worker threads to obtain the signed
     * pay parameters.
     */
    WXController wxController = new WXController();
    /**
     * Subscription to the RxBus refresh event, created in onCreate and disposed in onDestroy.
     */
    Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vip);
        Titlebar.initTitleBar(this);
        promptDialog = new PromptDialog(this);
        // The overlay stays up until the callback in queryMoney dismisses it, whether the query
        // succeeds or fails.
        promptDialog.showLoading("加载中...");
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        iv_vip = (ImageView) findViewById(R.id.iv_vip);
        tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
        tv_vip_status = (TextView) findViewById(R.id.tv_vip_status);
        ll_jiage = (LinearLayout) findViewById(R.id.ll_jiage);

        tv_price_yongjiu = (TextView) findViewById(R.id.tv_price_yongjiu);
        tv_price_gray_yongjiu = (TextView) findViewById(R.id.tv_price_gray_yongjiu);
        tv_btn_yongjiu = (TextView) findViewById(R.id.tv_btn_yongjiu);

        tv_price_yinian = (TextView) findViewById(R.id.tv_price_yinian);
        tv_price_gray_yinian = (TextView) findViewById(R.id.tv_price_gray_yinian);
        tv_btn_yinian = (TextView) findViewById(R.id.tv_btn_yinian);

        tv_price_bannian = (TextView) findViewById(R.id.tv_price_bannian);
        tv_price_gray_bannian = (TextView) findViewById(R.id.tv_price_gray_bannian);
        tv_btn_bannian = (TextView) findViewById(R.id.tv_btn_bannian);

        tv_price_jidu = (TextView) findViewById(R.id.tv_price_jidu);
        tv_price_gray_jidu = (TextView) findViewById(R.id.tv_price_gray_jidu);
        tv_btn_jidu = (TextView) findViewById(R.id.tv_btn_jidu);

        tv_price_yuedu = (TextView) findViewById(R.id.tv_price_yuedu);
        tv_price_gray_yuedu = (TextView) findViewById(R.id.tv_price_gray_yuedu);
        tv_btn_yuedu = (TextView) findViewById(R.id.tv_btn_yuedu);

        tv_price_tiyan = (TextView) findViewById(R.id.tv_price_tiyan);
        tv_price_gray_tiyan = (TextView) findViewById(R.id.tv_price_gray_tiyan);
        tv_btn_tiyan = (TextView) findViewById(R.id.tv_btn_tiyan);
        // setFlags replaces all of the paint's flags with STRIKE_THRU_TEXT_FLAG rather than adding
        // it to the existing ones.
        tv_price_gray_yongjiu.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        tv_price_gray_yinian.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        tv_price_gray_bannian.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        tv_price_gray_jidu.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        tv_price_gray_yuedu.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        tv_price_gray_tiyan.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        // The query answers later through a callback; the price area is hidden here, and only the
        // callback's success branch makes it visible again.
        queryMoney();
        UiUtil.gone(ll_jiage);
        initUserInfo();
        // Events with key 10069 and a String payload re-run initUserInfo on the main thread so the
        // header shows the latest user data; the payload itself is never read.
        disposable = RxBus.getDefault().toObservable(10069, String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        initUserInfo();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here stops refresh events from reaching the views of a destroyed activity.
        disposable.dispose();
    }

    /**
     * Fills the header from UserUtil's user info: the nickname, then either the VIP badge with the
     * formatted due time or the not-opened status, then the round avatar through Glide. It runs
     * once at creation and again on each refresh event.
     */
    private void initUserInfo() {
        UiUtil.visible(tv_nick_name);
        UiUtil.visible(tv_vip_status);
        tv_nick_name.setText("ID：" + UserUtil.getUserInfo().getNickName());
        if (UserUtil.isVIP()) {
            UiUtil.visible(iv_vip);
            tv_vip_status.setText("到期时间：" + DateUtils.formatDate6(UserUtil.getUserInfo().getDueTime()));
        } else {
            UiUtil.gone(iv_vip);
            tv_vip_status.setText("会员状态：未开通");
        }
        GlideUtils.loadCircleImageView(OpenVipActivity.this, UserUtil.getUserInfo().getHeadPath(), iv_icon);
    }

    /**
     * Queries every Money record with no constraints added, and turns each record into a price
     * row; findObjects returns at once and the results arrive in done.
     */
    private void queryMoney() {
        BmobQuery<Money> query = new BmobQuery<>();
        query.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK);//先缓存后网络
        query.findObjects(new FindListener<Money>() {
            @Override
            public void done(List<Money> list, BmobException e) {
                if (e == null) {
                    UiUtil.visible(ll_jiage);
                    promptDialog.dismiss();
                    // Each record is matched on getVipType. Types outside 1 to 6 are ignored. If
                    // two records share a type, the later one overwrites the row's texts and
                    // replaces its click listener, because a view keeps only one OnClickListener.
                    for (Money money : list) {
                        switch (money.getVipType()) {
                            case 6://永久
                                // The selling price is getRealMoney formatted by
                                // convertDoubleToString, so 98.0 shows as ¥98; the struck price
                                // adds a fixed 400, giving ¥ 498 with a space after the sign.
                                tv_price_yongjiu.setText("¥" + convertDoubleToString(money.getRealMoney()));
                                tv_price_gray_yongjiu.setText("¥ " + convertDoubleToString(money.getRealMoney() + 400));
                                tv_btn_yongjiu.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        promptDialog.showLoading("加载中...");
                                        // createOrder does network work, so it runs off the main
                                        // thread; money is the record captured for this row, so
                                        // the button pays for this row's plan.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                createOrder(money);
                                            }
                                        }).start();
                                    }
                                });
                                break;
                            case 5://一年
                                tv_price_yinian.setText("¥" + convertDoubleToString(money.getRealMoney()));
                                // Same pattern as type 6, with 260 added to the struck price; the
                                // lower types add 120, 50, 10 and 3.
                                tv_price_gray_yinian.setText("¥ " + convertDoubleToString(money.getRealMoney() + 260));
                                tv_btn_yinian.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        promptDialog.showLoading("加载中...");
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                createOrder(money);
                                            }
                                        }).start();
                                    }
                                });
                                break;
                            case 4://半年
                                tv_price_bannian.setText("¥" + convertDoubleToString(money.getRealMoney()));
                                tv_price_gray_bannian.setText("¥ " + convertDoubleToString(money.getRealMoney() + 120));
                                tv_btn_bannian.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        promptDialog.showLoading("加载中...");
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                createOrder(money);
                                            }
                                        }).start();
                                    }
                                });
                                break;
                            case 3://一季度
                                tv_price_jidu.setText("¥" + convertDoubleToString(money.getRealMoney()));
                                tv_price_gray_jidu.setText("¥ " + convertDoubleToString(money.getRealMoney() + 50));
                                tv_btn_jidu.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        promptDialog.showLoading("加载中...");
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                createOrder(money);
                                            }
                                        }).start();
                                    }
                                });
                                break;
                            case 2://一个月
                                tv_price_yuedu.setText("¥" + convertDoubleToString(money.getRealMoney()));
                                tv_price_gray_yuedu.setText("¥ " + convertDoubleToString(money.getRealMoney() + 10));
                                tv_btn_yuedu.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        promptDialog.showLoading("加载中...");
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                createOrder(money);
                                            }
                                        }).start();
                                    }
                                });
                                break;
                            case 1://体验会员
                                tv_price_tiyan.setText("¥" + convertDoubleToString(money.getRealMoney()));
                                tv_price_gray_tiyan.setText("¥ " + convertDoubleToString(money.getRealMoney() + 3));
                                tv_btn_tiyan.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        promptDialog.showLoading("加载中...");
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                createOrder(money);
                                            }
                                        }).start();
                                    }
                                });
                                break;

                        }
                    }
                } else {
                    // On failure the overlay is dismissed and the price area stays hidden, so no
                    // plan button is reachable until the activity is opened again.
                    promptDialog.dismiss();
                    ToastUtil.toastCenter(OpenVipActivity.this, "加载失败，请重试！");
                }
            }
        });
    }

    /**
     * 查询是否支付成功
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the payment app, and does the order
        // query on a background thread.
        final WXserviceImpl wXservice = new WXserviceImpl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // ORDER_CODE is the code saved in createOrder's onOk; it is read here with an
                    // empty-string default.
                    String orderCode = (String) SPUtil.get("ORDER_CODE", "");
                    Map<String, String> re = wXservice.orderQuery(orderCode);
                    // Only a trade_state of SUCCESS hands the code to MyUtil.queryOrder. Any other
                    // state does nothing, and any exception from the query or the lookup is
                    // printed and swallowed.
                    if (re.get("trade_state").equals("SUCCESS")) {
                        MyUtil.queryOrder(OpenVipActivity.this, orderCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 创建订单
     */
    private void createOrder(final Money money) {
        try {
            // Runs on the worker thread started by a plan button. The amount sent is getMoney, not
            // the getRealMoney shown in the row, and the returned map supplies both the PayReq
            // fields and the order code under orderCode.
            Map<String, String> map = wxController.wxPay(UserUtil.getUserId(), money.getMoney());
            PayReq req = new PayReq();
            req.appId = map.get("appid");
            req.partnerId = map.get("partnerid");
            req.prepayId = map.get("prepayid");
            req.nonceStr = map.get("noncestr");
            req.timeStamp = map.get("timestamp");
            req.packageValue = map.get("package");
            req.sign = map.get("sign");
            req.extData = map.get("extdata");
            final String out_trade_no = map.get("orderCode");
            // The order is recorded with its vip type, order code and amount before payment; the
            // code is saved and the pay request is sent only when that recording succeeds.
            MyUtil.creatOrder(money.getVipType(), out_trade_no, money.getMoney(), new MyUtil.OnCreateOrderListener() {
                @Override
                public void onOk() {
                    promptDialog.dismiss();
                    // Saving the code before sendReq lets onResume find it when the user comes
                    // back from paying.
                    SPUtil.put("ORDER_CODE", out_trade_no);
                    MyApplication.getWxApi().sendReq(req);
                }

                @Override
                public void onError(BmobException e) {
                    promptDialog.dismiss();
                    ToastUtil.toastCenter(OpenVipActivity.this, "创建订单失败，请重试！");
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while wxPay runs or while the request is built land here on the
            // worker thread, so the dialog and toast updates are posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    promptDialog.dismiss();
                    ToastUtil.toastCenter(OpenVipActivity.this, "创建订单失败，请重试！");
                }
            });
        }
    }

    /**
     * Formats a price with no trailing zeros and no exponent by going through its decimal string:
     * 12.50 becomes 12.5, and 10.0 becomes 10, because stripTrailingZeros gives 1E+1 and
     * toPlainString prints it as 10.
     */
    private String convertDoubleToString(double d) {
        return new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
    }
}
