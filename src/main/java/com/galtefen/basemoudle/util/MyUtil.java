/*
 * Records purchases as orders on the Bmob backend and turns a paid order into extended VIP time
 * for the current user. creatOrder saves a new order with its unpaid and unhandled flags set.
 * Later, queryOrder finds that order by its code, updateOrder marks it handled and paid, and
 * updateUserVip pushes the new due time and tier to the backend. It then mirrors them into the
 * cached user JSON, clears the stored order code and posts an RxBus event. Each step retries
 * itself when the backend reports an error. getAppVersionCode is a separate helper.
 */
package com.galtefen.basemoudle.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.helper.GsonUtil;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.galtefen.basemoudle.bmobdata.Order;
import com.galtefen.basemoudle.bmobdata.UserInfo;
import com.galtefen.basemoudle.rxbus.RxBus;

import java.util.List;

public class MyUtil {

    /**
     * Set by updateUserVip and read again inside its update callback; an empty value means no due
     * time is sent or cached.
     */
    private static String newDueTime = "";

    /**
     * Callback for creatOrder: onOk after the backend save succeeds, onError with the Bmob
     * exception otherwise.
     */
    public interface OnCreateOrderListener {
        void onOk();

        void onError(BmobException e);
    }

    /**
     * 生成本地订单 标记订单状态为创建态
     *
     * @param vipType
     * @param orderCode
     * @param shouldPayMoney
     * @param listener
     */
    public static void creatOrder(int vipType, String orderCode, String shouldPayMoney, OnCreateOrderListener listener) {
        // A new order starts unpaid and unhandled, with an empty pay time and payType fixed at 1;
        // updateOrder later flips deal and pay and stamps the time.
        Order order = new Order();
        order.setOrderCode(orderCode);
        order.setUserId(UserUtil.getUserId());
        order.setPayType(1);
        order.setPay(false);
        order.setPayTime("");
        order.setVipType(vipType);
        order.setDeal(false);
        order.setShouldPayMoney(shouldPayMoney);
        // The save is asynchronous and the listener is invoked on both outcomes, so the listener
        // argument must not be null.
        order.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, cn.bmob.v3.exception.BmobException e) {
                if (e == null) {
                    listener.onOk();
                } else {
                    listener.onError(e);
                }
            }
        });
    }



    /**
     * 根据支付结果处理是否交易完成，完成更新本地订单，更新用户信息，Rxbus通知“我”界面刷新vip状态
     */
    public static void queryOrder(Activity activity, String wx_order_code) {
        // 先查询订单，然后刷新本地的vip到期时间，这个时间从userinfo中添加用户的vip天数而来
        BmobQuery<Order> bmobQuery = new BmobQuery<>();
        // Only the first record with this order code is fetched; an empty result does nothing and
        // leaves the stored order code in place.
        bmobQuery.addWhereEqualTo("orderCode", wx_order_code);
        bmobQuery.setLimit(1);
        bmobQuery.findObjects(new FindListener<Order>() {
            @Override
            public void done(List<Order> list, BmobException e) {
                if (e == null) {
                    if (list.size() > 0) {
                        updateOrder(activity, list.get(0));
                    }
                } else {
                    // 查询出错，继续查询
                    if (!"createSubscription failed:object not found for UserInfo.".equals(e.getMessage())) {
                        // Any error other than this exact message reissues the same query; that
                        // one message ends the attempts.
                        queryOrder(activity, wx_order_code);
                    }

                }
            }
        });
    }

    /**
     * 更新本地订单
     *
     * @param activity
     * @param order
     */
    private static void updateOrder(Activity activity, Order order) {
        // 如果没处理，先更新交易订单
        if (!order.getDeal()) {
            // Only an order whose deal flag is still false is marked handled and paid; VIP time is
            // added only after this backend update succeeds. An order already handled just clears
            // the stored order code.
            order.setDeal(true);
            order.setPay(true);
            order.setPayTime(DateUtils.getyMdhmsformat());
            order.update(order.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        updateUserVip(activity, order.getVipType());
                    } else {
                        // 订单更新失败，重新尝试
                        order.setDeal(false);
                        // deal is reset before retrying so the retry enters the update branch
                        // again instead of the already-handled branch.
                        updateOrder(activity, order);
                    }
                }
            });
        } else {
            // 已经处理过，直接清空订单code，这意味着不再尝试补单
            SPUtil.put("ORDER_CODE", "");
        }
    }

    /**
     * 更新用户vip
     *
     * @param vipType
     */
    public static void updateUserVip(Activity activity, Integer vipType) {
        // 先查询本地用户的vip到期时间，如果到期了，就从今天开始添加。如果没到期，从本地的到期时间开始添加
        String dueTime = UserUtil.getUserInfo().getDueTime();
        // An expired or missing due time restarts from now; otherwise days are added to the
        // current due time, e.g. a month purchase with an unexpired due time ends 30 days after
        // that time.
        if (TextUtils.isEmpty(dueTime) || UserUtil.getUserInfo().isDue()) {
            // 已经过期了
            dueTime = DateUtils.getyMdhmsformat();
        }
        // Days per vipType: 1→5, 2→30, 3→90, 4→180, 5→365, 6→36500.
        switch (vipType) {
            case 1:
                newDueTime = TimeUtil.plusDay(dueTime, 5);
                break;
            case 2://月
                newDueTime = TimeUtil.plusDay(dueTime, 30);
                break;
            case 3://季度
                newDueTime = TimeUtil.plusDay(dueTime, 90);
                break;
            case 4://半年
                newDueTime = TimeUtil.plusDay(dueTime, 180);
                break;
            case 5://年
                newDueTime = TimeUtil.plusDay(dueTime, 365);
                break;
            case 6://终身
                newDueTime = TimeUtil.plusDay(dueTime, 36500);
                break;
            // Other types leave newDueTime unchanged.
            default:
                break;
        }
        // A partial UserInfo carrying only vip, dueTime and vipType is sent as the update for the
        // current user's objectId.
        final UserInfo myUser = new UserInfo();
        myUser.setVip(true);
        if (!TextUtils.isEmpty(newDueTime)) {
            myUser.setDueTime(newDueTime);
        }
        // The higher tier wins: an existing tier 3 with a purchase of tier 2 stays 3.
        UserInfo userInfo = UserUtil.getUserInfo();
        // 更新用户vip等级 取两个等级的高等级
        if (userInfo.getVipType() < vipType) {
            myUser.setVipType(vipType);
        } else {
            myUser.setVipType(userInfo.getVipType());
        }
        // The local cache changes only on success, so a retry recomputes from the same local due
        // time.
        myUser.update(UserUtil.getUserInfo().getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                // 更新完bmob后端vip到期时间和vip状态后，更新本地的到期时间和vip状态
                if (e == null) {
                    //清除交易码  等待后续交易
                    SPUtil.put("ORDER_CODE", "");
                    // 更新本地的vip状态
                    UserInfo userInfo = UserUtil.getUserInfo();
                    // The cached user is updated to match what was sent, stored as JSON under
                    // USER_INFO, and event 10069 is posted.
                    userInfo.setVip(true);
                    userInfo.setVipType(myUser.getVipType());
                    if (!TextUtils.isEmpty(newDueTime)) {
                        userInfo.setDueTime(newDueTime);
                    }
                    SPUtil.put("USER_INFO", GsonUtil.toJson(userInfo));
                    RxBus.getDefault().post(10069, "");
                } else {
                    // 重新尝试更新
                    updateUserVip(activity, vipType);
                }
            }
        });
    }

    /**
     * 获取版本号
     *
     * @param ctx
     * @return
     */
    public static int getAppVersionCode(Context ctx) {
        // Stays 0 when the package lookup throws.
        int versionCode = 0;
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }
}
