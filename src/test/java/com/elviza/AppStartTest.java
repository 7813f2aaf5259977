/*
 * Covers app start under Robolectric: the privacy consent on the splash, ad settings copied from
 * an ADSetBean row into SPUtil, splash, banner and interstitial ads, the main screen's tabs, exit
 * dialog and VIP reminder, the 我的 tab's navigation and the edited-video broadcast. It also holds
 * static helpers that AccountTest imports: reset, save, next, await, adSet, user and find. Tests
 * seed Bmob rows with save and preferences with SPUtil first, then build activities and drain the
 * main looper with TestApp.idle before checking started intents, dialogs and stored values.
 */
package com.elviza;

import static org.junit.Assert.*;
import static com.elviza.TestApp.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.helper.GsonUtil;
import cn.bmob.v3.listener.SaveListener;

import com.elviza.activity.*;
import com.elviza.frgment.MineFragment;
import com.galtefen.basemoudle.adutil.manager.BannerManager;
import com.galtefen.basemoudle.adutil.manager.bean.ADSetBean;
import com.galtefen.basemoudle.base.BaseSplashActivity;
import com.galtefen.basemoudle.bmobdata.UserInfo;
import com.galtefen.basemoudle.privacy.PrivacyPolicyActivity;
import com.galtefen.basemoudle.privacy.TermsActivity;
import com.galtefen.basemoudle.rxbus.RxBus;
import com.galtefen.basemoudle.util.DateUtils;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.TimeUtil;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Start, consent, splash, main screen, "我的" tab, ads. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The application every test here reads started intents and broadcasts from.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reset();
    }

    @After
    public void tearDown() {
        // The flag is also set back after each test, so the value a test ends with does not carry
        // into any later test.
        BaseSplashActivity.isApplyQuanXian = true;
    }

    static void reset() throws Exception {
        // Called at the start of every test in both classes.
        TestApp.servers();
        Field f = RxBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        // Clearing RxBus's static defaultInstance by reflection keeps a bus from an earlier test
        // from being reused; setAccessible lets the write pass the field's access checks.
        f.set(null, null);
        BaseSplashActivity.isApplyQuanXian = true;
    }

    static void save(BmobObject o) {
        // Ignores the listener's result, unlike the asserting save in StandInRulesTest.
        o.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
            }
        });
        // Draining the looper lets the save finish before the caller builds screens that read the
        // row.
        idle();
    }

    static String next() {
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Each call takes one queued start off the list, so tests call it once per expected start;
        // it is null when nothing was started.
        return it == null ? null : it.getComponent().getClassName();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Waits up to 200 rounds of 50 ms, about 10 s, then asserts, unlike runUntil, which leaves
        // the check to the caller.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static ADSetBean adSet(boolean noPermission) {
        ADSetBean set = new ADSetBean();
        // Gives the GDT splash and banner weight 1 and the CSJ splash 0, with No_Permission chosen
        // by the caller.
        set.GDT_SPLASH = set.GDT_BANNER = 1;
        set.CSJ_SPLASH = 0;
        set.No_Permission = noPermission;
        return set;
    }

    static UserInfo user(String name, String due) {
        UserInfo u = new UserInfo();
        // For example user("阿花", null) saves userId "id_阿花", vip false and an empty due time.
        u.setUserId("id_" + name);
        u.setNickName(name);
        u.setVip(due != null);
        u.setDueTime(due == null ? "" : due);
        save(u);
        // Storing the row's JSON under USER_INFO is what makes the app treat this user as logged
        // in.
        SPUtil.put("USER_INFO", GsonUtil.toJson(u));
        return u;
    }

    @Test
    public void firstStartConsentLoadsAdSettingsThenSplashAdThenMain() {
        save(adSet(false));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no consent stored, the first start shows the consent dialog.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        Spanned text = (Spanned) ((TextView) shadowOf(d).getView()).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(null);
        assertEquals(TermsActivity.class.getName(), next());
        links[1].onClick(null);
        assertEquals(PrivacyPolicyActivity.class.getName(), next());

        // Agreeing lets the splash load the settings row and copy its values into preferences.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The stored 0 differs from the default 1 passed here, which shows the row's CSJ splash
        // value was copied.
        assertEquals(0, SPUtil.get("SP_CSJ_SPLASH", 1));
        assertEquals(1, SPUtil.get("SP_GDT_BANNER", 0));
        // One child in the container means the splash ad was shown before MainActivity was
        // started.
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount()); // splash ad shown
        assertEquals(MainActivity.class.getName(), next());
        assertTrue(splash.isFinishing());

        // agreed once: the next start asks nothing, and a start without a settings row keeps what is stored
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, SPUtil.get("SP_GDT_BANNER", 0));
    }

    @Test
    public void refusingConsentClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());
        // Refusing stores no agreement, so the next start asks again.
        assertFalse((Boolean) SPUtil.get("SP_PRIVACY_AGREE", false));
    }

    @Test
    public void settingSwitchesAdsOffSplashGoesStraightToMain() {
        // Consent is already stored, so no dialog blocks the flow.
        SPUtil.put("SP_PRIVACY_AGREE", true);
        save(adSet(true));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // With No_Permission true the splash starts SplashActivity1.
        assertEquals(SplashActivity1.class.getName(), next());
        assertTrue(splash.isFinishing());
        SplashActivity1 s1 = Robolectric.buildActivity(SplashActivity1.class).setup().get();
        idle();
        assertEquals(0, ((ViewGroup) s1.findViewById(R.id.splash_container)).getChildCount());
        assertEquals(MainActivity.class.getName(), next());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        FrameLayout banner = new FrameLayout(main);
        BannerManager.showAD(main, banner);
        idle();
        assertEquals(0, banner.getChildCount());
        // Neither the banner nor an interstitial appears when the setting is on.
        assertNull(ShadowDialog.getLatestDialog()); // no interstitial
    }

    @Test
    public void bothNetworksWeighedZeroShowNoAd() {
        SPUtil.put("SP_PRIVACY_AGREE", true);
        ADSetBean set = adSet(false);
        // With every weight 0 no network is picked, so neither splash nor banner shows an ad.
        set.GDT_SPLASH = set.GDT_BANNER = set.CSJ_BANNER = 0;
        save(set);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
        assertEquals(MainActivity.class.getName(), next());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNull(ShadowDialog.getLatestDialog()); // no interstitial
        FrameLayout banner = new FrameLayout(main);
        BannerManager.showAD(main, banner);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void mainScreenTabsAdsExitDialogAndVipReminder() throws Exception {
        // Ad weights are put straight into preferences, without a settings row.
        SPUtil.put("SP_GDT_SPLASH", 1);
        SPUtil.put("SP_GDT_BANNER", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View bar = main.findViewById(R.id.navigationBar);
        for (String tab : new String[]{"首页", "图片编辑", "运营教程", "我的"}) {
            // Each tab label is searched for by its text under the navigation bar.
            assertNotNull(tab, find(bar, tab));
        }
        assertNotNull(ShadowDialog.getLatestDialog()); // interstitial for a non-VIP
        FrameLayout banner = new FrameLayout(main);
        BannerManager.showAD(main, banner);
        idle();
        assertEquals(1, banner.getChildCount());

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The about_us button closes the dialog and keeps the app open.
        exit.findViewById(R.id.about_us).performClick(); // 关 闭
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The close_button of the exit dialog finishes the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick(); // 退 出
        assertTrue(main.isFinishing());

        ShadowDialog.reset();
        // A due date two days ahead makes the reminder's count read 1 day.
        user("小明", TimeUtil.plusDay(DateUtils.getyMdhmsformat(), 2));
        MainActivity vipMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Dialog remind = ShadowDialog.getLatestDialog(); // and no interstitial after it
        assertEquals("您的VIP会员还有1天就要到期了", ((TextView) remind.findViewById(R.id.change_result_head)).getText().toString());
        remind.findViewById(R.id.close_button).performClick();
        // The reminder's close_button opens the VIP screen.
        assertEquals(OpenVipActivity.class.getName(), next());
        banner.removeAllViews();
        BannerManager.showAD(vipMain, banner);
        // A VIP user gets no banner.
        assertEquals(0, banner.getChildCount());
        // Waits until MainActivity's static heiList has been filled by the background fetch.
        await(() -> MainActivity.heiList.contains("blocked.example.com"));
    }

    @Test
    public void mineTabJoinsAccountScreensAndRefreshesOn10069() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((View) find(main.findViewById(R.id.navigationBar), "我的").getParent()).performClick();
        idle();
        View mine = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = f.getView();
        }
        TextView name = mine.findViewById(R.id.tv_nick_name);
        TextView status = mine.findViewById(R.id.tv_vip_status);
        // With no stored user the header asks the user to log in.
        assertEquals("点击登录", name.getText().toString());
        // ids and out are paired by index: while logged out, both the user row and the VIP entry
        // lead to login.
        int[] ids = {R.id.ll_user, R.id.tv_open_vip, R.id.tv_feedback, R.id.tv_terms, R.id.tv_privacy};
        Class<?>[] out = {LoginActivity.class, LoginActivity.class, FeedbackActivity.class, TermsActivity.class,
                PrivacyPolicyActivity.class};
        for (int i = 0; i < ids.length; i++) {
            mine.findViewById(ids[i]).performClick();
            assertEquals(out[i].getName(), next());
        }

        user("小明", "2099-01-02 10:00:00");
        // Event 10069 makes the fragment reload the stored user, here with a due date, so name and
        // due date refresh.
        RxBus.getDefault().post(10069, "");
        idle();
        assertEquals("小明", name.getText().toString());
        // The due time 2099-01-02 10:00:00 is shown as a date only, 2099年01月02日.
        assertEquals("到期时间：2099年01月02日", status.getText().toString());
        mine.findViewById(R.id.ll_user).performClick();
        // Once logged in, the user row opens the account screen instead of login.
        assertEquals(ExitLoginActivity.class.getName(), next());
        mine.findViewById(R.id.tv_open_vip).performClick();
        assertEquals(OpenVipActivity.class.getName(), next());
    }

    @Test
    public void editedVideoBroadcastOpensPreview() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Drops an intent queued during setup, if any, so the next start read is the one the
        // broadcast causes.
        next();
        app.sendBroadcast(new Intent("VIDEO_EDIT_SUCCESS").putExtra("path", "/sdcard/beibang/out.mp4"));
        idle();
        Intent it = shadowOf(app).getNextStartedActivity();
        // The path from the broadcast is handed to the preview screen under the url extra.
        assertEquals(PlaySaveLocalVideoActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("/sdcard/beibang/out.mp4", it.getStringExtra("url"));
    }

    static TextView find(View v, String text) {
        // A depth-first search that returns the first TextView whose whole text equals the target,
        // or null if none does.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
