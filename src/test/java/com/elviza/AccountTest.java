/*
 * Drives the login, WeChat sign-in, account, feedback and VIP screens under Robolectric, asserting
 * toasts, dialogs, started activities and the rows stored for each Bmob table as JSON files under
 * the app's files directory. Each test starts from AppStartTest.reset and seeds rows and the
 * logged-in user through the helpers imported from AppStartTest (save, user, await, next). Failure
 * cases make a table file unreadable with broken and then call failsWith, which clears the last
 * toast, runs an action and steps the main looper a bounded number of times until the expected
 * toast appears. The tables are read back through table and rows to check how many records a flow
 * wrote or removed.
 */
package com.elviza;

import static com.elviza.AppStartTest.*;
import static com.elviza.TestApp.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiAutomation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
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
import com.galtefen.basemoudle.rxbus.RxBus;
import com.galtefen.basemoudle.util.DateUtils;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.TimeUtil;
import com.galtefen.basemoudle.util.UserUtil;
import com.galtefen.basemoudle.wxlogin.WXUserInfoBean;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import com.google.gson.JsonParser;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

/** Phone login, WeChat sign-in, account, feedback, VIP purchase. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * AGREE is the toast shown when phone login or WeChat sign-in is tried before the agreement
     * box is ticked; FAILED is the toast shared by the login screen and MainActivity when a step
     * of signing in fails.
     */
    private static final String AGREE = "请先阅读并同意《用户协议》和《隐私协议》", FAILED = "登录失败，请重试！";

    @Before
    public void setUp() throws Exception {
        // Shared with AppStartTest, so every test here starts with TestApp.servers called, the
        // RxBus singleton cleared and the splash flag set back to true.
        reset();
    }

    static String toast() {
        // Null when no toast has been shown since the last ShadowToast.reset, which the
        // closed-screen checks rely on with assertNull.
        return ShadowToast.getTextOfLatestToast();
    }

    static String table(String table) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/" + table + ".json");
        // A table that was never written has no file and reads as the empty array "[]", so rows
        // returns 0 for it rather than failing.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "[]";
    }

    /** A table the stand-in can't read: each call on it fails, as offline. */
    static void broken(String table) {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/" + table + ".json");
        // The bmob directory may not exist yet in a fresh test, so it is created before the write.
        f.getParentFile().mkdirs();
        try {
            // A single "x" is not a JSON array, so every later read of this table fails until a
            // test writes valid rows back.
            Files.write(f.toPath(), "x".getBytes());
        } catch (java.io.IOException e) {
            // Wraps the checked IOException so the helper can be called inside lambdas without a
            // throws clause.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper task by task, a bounded number, so a call that retries without end fails the test. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Caps the wait at 300 tasks with 10 ms sleeps, about 3 s; the sleep gives background
        // threads time to post their callbacks before each task runs, and the loop does not
        // assert, leaving the check to the caller.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    static void failsWith(String message, Runnable action) throws Exception {
        // Clearing first means a matching toast left over from an earlier step cannot end the wait
        // before the action has failed.
        ShadowToast.reset();
        action.run();
        // The failure is reported asynchronously after the action returns, so the looper is
        // stepped until the toast text matches or the bound runs out.
        runUntil(() -> message.equals(toast()));
        assertEquals(message, toast());
    }

    /** The login screen, 13800138000 with this password, agreement ticked, 登录 pressed. */
    static LoginActivity logIn(String password) {
        // setup runs create, start and resume so the views can be found and filled before the
        // click.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_phone)).setText("13800138000");
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) a.findViewById(R.id.ck_agree)).setChecked(true);
        a.findViewById(R.id.btn_login).performClick();
        // Draining the looper lets the login queries answer before returning, so callers can read
        // the resulting toast or registration dialog straight away.
        idle();
        return a;
    }

    static boolean loading(android.app.Activity a, String text) {
        ArrayList<View> box = new ArrayList<>();
        // findViewsWithText collects views whose text contains the label, so a non-empty list
        // means a view showing that loading text is still in the window.
        a.getWindow().getDecorView().findViewsWithText(box, text, View.FIND_VIEWS_WITH_TEXT);
        return !box.isEmpty();
    }

    static int rows(String table) throws Exception {
        // Counts the rows in the table's JSON array; a table never written counts 0.
        return JsonParser.parseString(table(table)).getAsJsonArray().size();
    }

    static Intent fromWeChat(BaseResp resp, int command) {
        Bundle b = new Bundle();
        // toBundle writes the response's own fields, such as code for SendAuth.Resp, into the
        // extras the entry activity reads back.
        resp.toBundle(b);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        // The _mmessage_ extras carry content, SDK version 1 and package, and the checksum extra
        // is computed from those same three values, so changing one here means passing it to that
        // call too; _wxapi_command_type is 1 for the auth replies and 5 for the pay reply in the
        // tests below.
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
        // The checks run in order: an empty phone field is reported before the password, and the
        // password before the number's format.
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号码", toast());
        // Ten digits, one short, so once a password is filled the format check rejects it.
        phone.setText("1380013800");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", toast());
        pwd.setText("pw1");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("手机号码格式不正确", toast());

        Spanned links = (Spanned) ((TextView) a.findViewById(R.id.tv_app_privacy)).getText();
        ClickableSpan[] spans = links.getSpans(0, links.length(), ClickableSpan.class);
        // The first clickable span opens the terms and the second the privacy policy, the order
        // they appear in the text.
        spans[0].onClick(null);
        assertEquals(TermsActivity.class.getName(), next());
        spans[1].onClick(null);
        assertEquals(PrivacyPolicyActivity.class.getName(), next());
        a.findViewById(R.id.tv_rest_password).performClick();
        assertEquals("请加客服QQ：123456789", shadowMessage());

        phone.setText("13800138000");
        a.findViewById(R.id.btn_login).performClick();
        // The number is valid here, so only the unticked agreement box stops the login.
        assertEquals(AGREE, toast()); // nor WeChat sign-in until the agreement box is ticked
        ShadowToast.reset();
        a.findViewById(R.id.btn_wx_login).performClick();
        assertEquals(AGREE, toast());
        // The WeChat button is refused before its loading box is shown.
        assertFalse(loading(a, "登录中"));
        ((CheckBox) a.findViewById(R.id.ck_agree)).setChecked(true);
        a.findViewById(R.id.btn_login).performClick();
        idle();
        // With no UserInfo rows the number is unknown, so login offers to register it and the
        // positive button does so.
        assertEquals("当前手机号码未注册，是否注册该手机号？", shadowMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(UserUtil.isLogin());
        assertEquals("用户13800138000", UserUtil.getUserInfo().getNickName());
        assertTrue(a.isFinishing()); // 10069
        // Registering wrote exactly one UserInfo row.
        assertEquals(1, rows("UserInfo"));

        // Emptying USER_INFO logs the user out locally while the registered row stays, so the next
        // login finds the number and checks the password against it.
        SPUtil.put("USER_INFO", "");
        LoginActivity b = logIn("wrong");
        // The number matches a row but the password does not, so no user is stored.
        assertEquals("账号密码不正确，请重试", toast());
        assertFalse(UserUtil.isLogin());
        ((EditText) b.findViewById(R.id.et_password)).setText("pw1");
        b.findViewById(R.id.btn_login).performClick();
        idle();
        assertEquals("登录成功", toast());
        assertTrue(UserUtil.isLogin());
    }

    @Test
    public void loginFailuresTellTheUserAndStop() throws Exception {
        // No UserInfo rows exist yet, so this leaves the registration dialog showing for the next
        // step.
        LoginActivity a = logIn("pw1");
        broken("UserInfo"); // offline from here: the registration's save fails
        failsWith("注册失败，请重试！", () -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        File f = new File(a.getFilesDir(), "bmob/UserInfo.json");
        String row = "[{\"mobilePhone\":\"13800138000\",\"password\":\"pw1\"";
        // The row now matches the number and password and has an objectId, so login gets past the
        // registration prompt.
        Files.write(f.toPath(), (row + ",\"objectId\":\"o1\"}]").getBytes());
        failsWith(FAILED, () -> { // offline after the number's query: the password query fails
            a.findViewById(R.id.btn_login).performClick();
            broken("UserInfo");
        });
        Files.write(f.toPath(), (row + "}]").getBytes()); // a row the cloud won't update
        failsWith(FAILED, () -> a.findViewById(R.id.btn_login).performClick());
        // After the failure toast the loading box has been taken down.
        assertFalse(loading(a, "登录中"));
    }

    @Test
    public void mainScreenFailuresTellTheUserAndAClosedOneHearsNoMore() throws Exception {
        // Points the list URL at a course page, so the list fetch gets a response that is not the
        // expected list; the later check on thrown shows this causes no uncaught throwable.
        SPUtil.put("URL_HEI_LIST", StubServer.base() + "/course/1"); // a page, not the list
        // Collects throwables that reach the uncaught handler during the test.
        List<Throwable> thrown = TestApp.uncaught();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        WXUserInfoBean wx = new WXUserInfoBean();
        wx.unionid = "u1";
        UserInfo saved = new UserInfo();
        saved.setObjectId("o1");
        broken("UserInfo"); // offline: the WeChat user's query, save and update fail
        // Posting event 10068 with a WeChat user bean starts MainActivity's query for that user,
        // which fails on the broken table.
        failsWith(FAILED, () -> RxBus.getDefault().post(10068, wx));
        failsWith(FAILED, () -> main.saveUser(wx));
        failsWith(FAILED, () -> main.updateUser(wx, saved));
        // Gives background work time to end before checking that nothing was thrown.
        Thread.sleep(300);
        assertEquals("[]", thrown.toString());

        c.pause().stop().destroy();
        ShadowToast.reset();
        // After the screen is destroyed, event 10066 produces no toast, so the destroyed
        // MainActivity no longer reacts to the bus.
        RxBus.getDefault().post(10066, "");
        idle();
        assertNull(toast());
    }

    static String shadowMessage() {
        // Reads the message of the most recently shown AlertDialog.
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void weChatSignInSavesUserAndPayAnswerToasts() throws Exception {
        // MainActivity is created first so its bus subscriptions exist when the WeChat entry
        // activity reports the sign-in.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "code-1";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(auth, 1)).setup().get();
        // The entry activity finishes at once after handing the reply on; the sign-in completes in
        // the background, hence the await.
        assertTrue(entry.isFinishing());
        await(() -> UserUtil.isLogin());
        String unionid = UserUtil.getUserId();
        assertTrue(unionid.startsWith("u"));
        // The default nickname is 微信用户 followed by the last four characters of the unionid.
        assertEquals("微信用户" + unionid.substring(unionid.length() - 4), UserUtil.getUserInfo().getNickName());
        assertEquals(1, rows("UserInfo"));

        SPUtil.put("USER_INFO", "");
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(auth, 1)).setup(); // same account again: updated
        await(() -> UserUtil.isLogin());
        // Signing in the same account again updates its row instead of adding a second.
        assertEquals(1, rows("UserInfo"));

        PayResp pay = new PayResp();
        // A fresh PayResp keeps errCode 0, the success code, so the pay entry activity shows the
        // success toast.
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(pay, 5)).setup();
        idle();
        assertEquals("支付成功", toast());
    }

    @Test
    public void backLeavesLoginWhileWeChatSignInIsPending() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.ck_agree)).setChecked(true);
        // WeChat never answers, so the loading box stays up and the back key below has to get past
        // it.
        a.findViewById(R.id.btn_wx_login).performClick(); // no answer from WeChat (cancelled): the box stays up
        assertTrue(loading(a, "登录中"));
        UiAutomation keys = InstrumentationRegistry.getInstrumentation().getUiAutomation();
        // A down and up pair is injected as a real key press would arrive, rather than calling
        // onBackPressed on the activity.
        keys.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), true);
        keys.injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK), true);
        assertTrue(a.isFinishing());
    }

    @Test
    public void accountCopyLogoutAndDelete() throws Exception {
        // user saves the row and stores it as the logged-in user, with userId "id_" plus the name,
        // which is what the id view and the copied text show.
        UserInfo u = user("老王", null);
        ExitLoginActivity a = Robolectric.buildActivity(ExitLoginActivity.class).setup().get();
        assertEquals("用户名：老王", ((TextView) a.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals("id_老王", ((TextView) a.findViewById(R.id.tv_user_id)).getText().toString());
        a.findViewById(R.id.btn_copy).performClick();
        assertEquals("复制成功", toast());
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("id_老王", cm.getPrimaryClip().getItemAt(0).getText().toString());

        a.exit(null);
        // The dialog's close_button confirms logout, which clears the stored user and finishes the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        assertFalse(UserUtil.isLogin());
        assertTrue(a.isFinishing());

        // Logout emptied the stored user, so it is put back before testing account deletion.
        SPUtil.put("USER_INFO", GsonUtil.toJson(u));
        ExitLoginActivity b = Robolectric.buildActivity(ExitLoginActivity.class).setup().get();
        b.findViewById(R.id.tv_zhuxiao).performClick();
        // Deleting needs two confirmations: the custom dialog's close_button and then the positive
        // button of the AlertDialog it opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("注销账号成功", toast());
        // Deleting the account removed its only UserInfo row as well as logging out.
        assertEquals(0, rows("UserInfo"));
        assertFalse(UserUtil.isLogin());
    }

    @Test
    public void feedbackChecksSaveAndThreeADay() throws Exception {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Checks run in order: empty content, then empty contact, then the phone format, with
        // "12345" too short.
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("反馈内容不能为空", toast());
        ((EditText) a.findViewById(R.id.et_content)).setText("好用");
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("联系方式不能为空", toast());
        ((EditText) a.findViewById(R.id.et_phone)).setText("12345");
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("手机号码格式错误", toast());
        for (int i = 0; i < 4; i++) {
            // The first pass reuses the screen whose content is already filled; each later pass
            // opens a fresh screen as a user returning the same day would.
            FeedbackActivity f = i == 0 ? a : Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            ((EditText) f.findViewById(R.id.et_content)).setText("好用");
            ((EditText) f.findViewById(R.id.et_phone)).setText("13800138000");
            f.findViewById(R.id.btn_commit).performClick();
            idle();
            // With the same phone, the first three submissions succeed and the fourth is refused
            // for the day.
            assertEquals(i < 3 ? "提交成功，感谢您的意见！" : "今日反馈次数过多，请明天再反馈。", toast());
        }
        // The refused fourth submission wrote no row.
        assertEquals(3, rows("Feedback"));
    }

    @Test
    public void vipPricesUnpaidStaysPaidExtendsFromDueDate() throws Exception {
        // One price row per VIP type 1 to 6, priced at type times 10 except type 2, which is 19.9.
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
        // The month price is the type 2 row, shown as ¥19.9 and not as a rounding of the float
        // product.
        assertEquals("¥19.9", text(a, R.id.tv_price_yuedu));
        assertEquals("¥ 29.9", text(a, R.id.tv_price_gray_yuedu));
        assertEquals("¥ 460", text(a, R.id.tv_price_gray_yongjiu));
        assertEquals("会员状态：未开通", text(a, R.id.tv_vip_status));

        a.findViewById(R.id.tv_btn_yuedu).performClick();
        // Buying creates an order and stores its code under ORDER_CODE, which stays empty until
        // then.
        await(() -> !"".equals(SPUtil.get("ORDER_CODE", "")));
        String order = (String) SPUtil.get("ORDER_CODE", "");
        assertTrue(table("Order").contains("\"shouldPayMoney\":\"1990\"")); // whole fen, as WeChat Pay takes total_fee
        // Pausing and resuming makes the screen check the stored order, and the sleep gives that
        // background check time to answer.
        c.pause().resume();
        Thread.sleep(1500);
        idle();
        assertFalse(UserUtil.isVIP()); // the billing stand-in answers NOTPAY
        // An unpaid order keeps its code stored so a later resume checks it again.
        assertEquals(order, SPUtil.get("ORDER_CODE", ""));

        StubServer.markPaid(order);
        c.pause().resume();
        await(() -> UserUtil.isVIP());
        String due = UserUtil.getUserInfo().getDueTime();
        // A month purchase sets the due date 30 days from now; only the first 10 characters, the
        // date, are compared since seconds pass during the test.
        assertEquals(TimeUtil.plusDay(DateUtils.getyMdhmsformat(), 30).substring(0, 10), due.substring(0, 10));
        assertEquals("到期时间：" + DateUtils.formatDate6(due), text(a, R.id.tv_vip_status));
        // Once the order is paid and applied, its code is cleared so it is not applied twice.
        assertEquals("", SPUtil.get("ORDER_CODE", ""));

        a.findViewById(R.id.tv_btn_tiyan).performClick(); // a VIP buys more: counted from the due date
        await(() -> !"".equals(SPUtil.get("ORDER_CODE", "")));
        StubServer.markPaid((String) SPUtil.get("ORDER_CODE", ""));
        c.pause().resume();
        await(() -> !due.equals(UserUtil.getUserInfo().getDueTime()));
        // The 5 days are added to the earlier due date exactly, not to the current time.
        assertEquals(TimeUtil.plusDay(due, 5), UserUtil.getUserInfo().getDueTime());
    }

    @Test
    public void vipFailuresTellTheUserAndAClosedScreenHearsNoMore() throws Exception {
        for (int type = 1; type <= 2; type++) {
            Money m = new Money();
            m.setVipType(type);
            m.setMoney(type * 10.0);
            save(m);
        }
        user("阿花", null);
        ActivityController<OpenVipActivity> c = Robolectric.buildActivity(OpenVipActivity.class).setup();
        OpenVipActivity a = c.get();
        idle();
        // Later order saves fail while the prices are already loaded.
        broken("Order"); // the order record can't be saved
        failsWith("创建订单失败，请重试！", () -> a.findViewById(R.id.tv_btn_yuedu).performClick());
        // Stepping until the looper is idle, then asserting it, shows the failed save queued no
        // retry.
        runUntil(() -> shadowOf(Looper.getMainLooper()).isIdle()); // and no save retried behind it
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // Port 1 on the loopback address refuses connections, so the pay request itself fails.
        SPUtil.put("URL_WX_PAY", "http://127.0.0.1:1"); // WeChat Pay can't be reached
        failsWith("创建订单失败，请重试！", () -> a.findViewById(R.id.tv_btn_tiyan).performClick());
        assertFalse(loading(a, "加载中"));
        broken("Money"); // the prices can't be read
        // A one-element array lets the lambda hand the created activity out, since it cannot
        // assign a local variable.
        OpenVipActivity[] b = new OpenVipActivity[1];
        // Only create is run, which already loads the prices and hits the broken Money table.
        failsWith("加载失败，请重试！", () -> b[0] = Robolectric.buildActivity(OpenVipActivity.class).create().get());
        assertFalse(loading(b[0], "加载中"));

        // Only the first screen is destroyed; b is left created, so the bus event reaches it
        // alone.
        c.pause().stop().destroy();
        user("小李", null);
        RxBus.getDefault().post(10069, "");
        idle();
        // The destroyed screen keeps the old name while the live one refreshes, so a closed screen
        // no longer handles event 10069.
        assertEquals("ID：阿花", text(a, R.id.tv_nick_name));
        assertEquals("ID：小李", text(b[0], R.id.tv_nick_name));
    }

    static String text(android.app.Activity a, int id) {
        // Reads the text of the TextView with the given id as a String.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
