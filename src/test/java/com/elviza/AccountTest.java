package com.elviza;

import static com.elviza.AppStartTest.*;
import static com.elviza.TestApp.idle;
import static org.junit.Assert.*;

import android.app.UiAutomation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.helper.GsonUtil;

import com.elviza.activity.*;
import com.elviza.wxapi.WXEntryActivity;
import com.elviza.wxapi.WXPayEntryActivity;
import com.galtefen.basemoudle.bmobdata.Money;
import com.galtefen.basemoudle.bmobdata.UserInfo;
import com.galtefen.basemoudle.privacy.PrivacyPolicyActivity;
import com.galtefen.basemoudle.privacy.TermsActivity;
import com.galtefen.basemoudle.util.DateUtils;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.TimeUtil;
import com.galtefen.basemoudle.util.UserUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import com.google.gson.JsonParser;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 11: phone login, WeChat sign-in, account, feedback, VIP purchase. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String table(String table) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/" + table + ".json");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "[]";
    }

    static int rows(String table) throws Exception {
        return JsonParser.parseString(table(table)).getAsJsonArray().size();
    }

    static Intent fromWeChat(BaseResp resp, int command) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        return new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, pkg))
                .putExtra("_wxapi_command_type", command);
    }

    @Test
    public void phoneLoginChecksRegisterLoginAndWrongPassword() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = a.findViewById(R.id.et_phone), pwd = a.findViewById(R.id.et_password);
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号码", toast());
        phone.setText("1380013800");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", toast());
        pwd.setText("pw1");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("手机号码格式不正确", toast());

        Spanned links = (Spanned) ((TextView) a.findViewById(R.id.tv_app_privacy)).getText();
        ClickableSpan[] spans = links.getSpans(0, links.length(), ClickableSpan.class);
        spans[0].onClick(null);
        assertEquals(TermsActivity.class.getName(), next());
        spans[1].onClick(null);
        assertEquals(PrivacyPolicyActivity.class.getName(), next());
        a.findViewById(R.id.tv_rest_password).performClick();
        assertEquals("请加客服QQ：123456789", shadowMessage());

        phone.setText("13800138000");
        a.findViewById(R.id.btn_login).performClick();
        idle();
        assertEquals("当前手机号码未注册，是否注册该手机号？", shadowMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(UserUtil.isLogin());
        assertEquals("用户13800138000", UserUtil.getUserInfo().getNickName());
        assertTrue(a.isFinishing()); // 10069
        assertEquals(1, rows("UserInfo"));

        SPUtil.put("USER_INFO", "");
        LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) b.findViewById(R.id.et_phone)).setText("13800138000");
        ((EditText) b.findViewById(R.id.et_password)).setText("wrong");
        b.findViewById(R.id.btn_login).performClick();
        idle();
        assertEquals("账号密码不正确，请重试", toast());
        assertFalse(UserUtil.isLogin());
        ((EditText) b.findViewById(R.id.et_password)).setText("pw1");
        b.findViewById(R.id.btn_login).performClick();
        idle();
        assertEquals("登录成功", toast());
        assertTrue(UserUtil.isLogin());
    }

    static String shadowMessage() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void weChatSignInSavesUserAndPayAnswerToasts() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "code-1";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(auth, 1)).setup().get();
        assertTrue(entry.isFinishing());
        await(() -> UserUtil.isLogin());
        String unionid = UserUtil.getUserId();
        assertTrue(unionid.startsWith("u"));
        assertEquals("微信用户" + unionid.substring(unionid.length() - 4), UserUtil.getUserInfo().getNickName());
        assertEquals(1, rows("UserInfo"));

        SPUtil.put("USER_INFO", "");
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(auth, 1)).setup(); // same account again: updated
        await(() -> UserUtil.isLogin());
        assertEquals(1, rows("UserInfo"));

        PayResp pay = new PayResp();
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(pay, 5)).setup();
        idle();
        assertEquals("支付成功", toast());
    }

    @Test
    public void backLeavesLoginWhileWeChatSignInIsPending() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.btn_wx_login).performClick(); // no answer from WeChat (cancelled): the box stays up
        ArrayList<View> box = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(box, "登录中", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, box.size());
        UiAutomation keys = InstrumentationRegistry.getInstrumentation().getUiAutomation();
        keys.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), true);
        keys.injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK), true);
        assertTrue(a.isFinishing());
    }

    @Test
    public void accountCopyLogoutAndDelete() throws Exception {
        UserInfo u = user("老王", null);
        ExitLoginActivity a = Robolectric.buildActivity(ExitLoginActivity.class).setup().get();
        assertEquals("用户名：老王", ((TextView) a.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals("id_老王", ((TextView) a.findViewById(R.id.tv_user_id)).getText().toString());
        a.findViewById(R.id.btn_copy).performClick();
        assertEquals("复制成功", toast());
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("id_老王", cm.getPrimaryClip().getItemAt(0).getText().toString());

        a.exit(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        assertFalse(UserUtil.isLogin());
        assertTrue(a.isFinishing());

        SPUtil.put("USER_INFO", GsonUtil.toJson(u));
        ExitLoginActivity b = Robolectric.buildActivity(ExitLoginActivity.class).setup().get();
        b.findViewById(R.id.tv_zhuxiao).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("注销账号成功", toast());
        assertEquals(0, rows("UserInfo"));
        assertFalse(UserUtil.isLogin());
    }

    @Test
    public void feedbackChecksSaveAndThreeADay() throws Exception {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("反馈内容不能为空", toast());
        ((EditText) a.findViewById(R.id.et_content)).setText("好用");
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("联系方式不能为空", toast());
        ((EditText) a.findViewById(R.id.et_phone)).setText("12345");
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("手机号码格式错误", toast());
        for (int i = 0; i < 4; i++) {
            FeedbackActivity f = i == 0 ? a : Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            ((EditText) f.findViewById(R.id.et_content)).setText("好用");
            ((EditText) f.findViewById(R.id.et_phone)).setText("13800138000");
            f.findViewById(R.id.btn_commit).performClick();
            idle();
            assertEquals(i < 3 ? "提交成功，感谢您的意见！" : "今日反馈次数过多，请明天再反馈。", toast());
        }
        assertEquals(3, rows("Feedback"));
    }

    @Test
    public void vipPricesUnpaidStaysPaidExtendsFromDueDate() throws Exception {
        for (int type = 1; type <= 6; type++) {
            Money m = new Money();
            m.setVipType(type);
            m.setMoney(type == 2 ? 19.9 : type * 10.0); // 19.9 * 100 is 1989.9999999999998 as a double
            save(m);
        }
        user("阿花", null);
        ActivityController<OpenVipActivity> c = Robolectric.buildActivity(OpenVipActivity.class).setup();
        OpenVipActivity a = c.get();
        idle();
        assertEquals("¥19.9", text(a, R.id.tv_price_yuedu));
        assertEquals("¥ 29.9", text(a, R.id.tv_price_gray_yuedu));
        assertEquals("¥ 460", text(a, R.id.tv_price_gray_yongjiu));
        assertEquals("会员状态：未开通", text(a, R.id.tv_vip_status));

        a.findViewById(R.id.tv_btn_yuedu).performClick();
        await(() -> !"".equals(SPUtil.get("ORDER_CODE", "")));
        String order = (String) SPUtil.get("ORDER_CODE", "");
        assertTrue(table("Order").contains("\"shouldPayMoney\":\"1990\"")); // whole fen, as WeChat Pay takes total_fee
        c.pause().resume();
        Thread.sleep(1500);
        idle();
        assertFalse(UserUtil.isVIP()); // the billing stand-in answers NOTPAY
        assertEquals(order, SPUtil.get("ORDER_CODE", ""));

        StubServer.markPaid(order);
        c.pause().resume();
        await(() -> UserUtil.isVIP());
        String due = UserUtil.getUserInfo().getDueTime();
        assertEquals(TimeUtil.plusDay(DateUtils.getyMdhmsformat(), 30).substring(0, 10), due.substring(0, 10));
        assertEquals("到期时间：" + DateUtils.formatDate6(due), text(a, R.id.tv_vip_status));
        assertEquals("", SPUtil.get("ORDER_CODE", ""));

        a.findViewById(R.id.tv_btn_tiyan).performClick(); // a VIP buys more: counted from the due date
        await(() -> !"".equals(SPUtil.get("ORDER_CODE", "")));
        StubServer.markPaid((String) SPUtil.get("ORDER_CODE", ""));
        c.pause().resume();
        await(() -> !due.equals(UserUtil.getUserInfo().getDueTime()));
        assertEquals(TimeUtil.plusDay(due, 5), UserUtil.getUserInfo().getDueTime());
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
