/*
 * Checks the date rules behind VIP state and payment, TimeUtil.plusDay, and StringUtil's link and
 * phone parsing, then MyUtil.updateUserVip end to end. Times are strings in DateUtils.YMDHMS form,
 * parsed and formatted in Locale.CHINA. Due times for the rule checks are built from the current
 * clock plus an offset. For updateUserVip, a user is saved through Bmob and stored as JSON under
 * USER_INFO before the call, and UserUtil.getUserInfo reads the result back.
 */
package com.galtefen.basemoudle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.helper.GsonUtil;
import cn.bmob.v3.listener.SaveListener;

import com.galtefen.basemoudle.bmobdata.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The rules VIP, payment and link parsing rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedRulesTest {
    /**
     * One day in milliseconds; being a long, products such as 10 * DAY stay in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SPUtil.init(app);
        // Bmob is initialised with a test id so UserInfo.save can be called.
        Bmob.initialize(app, "test");
    }

    private static long millis(String time) throws Exception {
        return new SimpleDateFormat(DateUtils.YMDHMS, Locale.CHINA).parse(time).getTime();
    }

    private static String inMillis(long offset) {
        // The current time plus offset milliseconds, formatted to the second.
        return new SimpleDateFormat(DateUtils.YMDHMS, Locale.CHINA).format(System.currentTimeMillis() + offset);
    }

    private static UserInfo user(boolean vip, String dueTime) {
        UserInfo u = new UserInfo();
        u.setVip(vip);
        u.setDueTime(dueTime);
        return u;
    }

    @Test
    public void dueAndSoonDueAroundTheDueTime() {
        // The extra hour keeps the whole-day count at 2 despite truncated seconds and time passing
        // during the test.
        UserInfo in2Days = user(true, inMillis(2 * DAY + 3600_000));
        assertFalse(in2Days.isDue());
        assertEquals(2, in2Days.differentDaysByMillisecond());
        assertTrue(in2Days.isVIPSoonBecomeDue());

        UserInfo in10Days = user(true, inMillis(10 * DAY + 3600_000));
        assertEquals(10, in10Days.differentDaysByMillisecond());
        assertFalse(in10Days.isVIPSoonBecomeDue());

        UserInfo justPassed = user(true, inMillis(-60_000));
        assertTrue(justPassed.isDue());
        assertFalse(justPassed.isVIPSoonBecomeDue());

        // A non-VIP user is never soon due, and an empty due time counts as due.
        assertFalse(user(false, inMillis(DAY)).isVIPSoonBecomeDue());
        assertTrue(user(false, "").isDue());
    }

    @Test
    public void plusDayCrossesMonthAndYearEnds() {
        assertEquals("2024-01-01 10:00:00", TimeUtil.plusDay("2023-12-31 10:00:00", 1));
        // 2024 is a leap year, so the day after 28 February is 29 February.
        assertEquals("2024-02-29 23:59:59", TimeUtil.plusDay("2024-02-28 23:59:59", 1));
        // With a 28-day February in 2023, 31 January plus 30 days is 2 March.
        assertEquals("2023-03-02 08:00:00", TimeUtil.plusDay("2023-01-31 08:00:00", 30));
        // 365 days across leap-year 2024 lands one date earlier, on 5 January 2025.
        assertEquals("2025-01-05 00:00:00", TimeUtil.plusDay("2024-01-06 00:00:00", 365));
        // Unparseable input gives an empty string.
        assertEquals("", TimeUtil.plusDay("not a time", 5));
    }

    @Test
    public void getUrlTakesTheLinkOutOfSharedText() {
        assertEquals("https://v.douyin.com/iRNBxyz/",
                StringUtil.getUrl("7.43 复制打开抖音，看看【小明的作品】好看 https://v.douyin.com/iRNBxyz/ 复制此链接，打开Dou音搜索"));
        // Text with no link gives an empty string.
        assertEquals("", StringUtil.getUrl("复制此链接，打开抖音搜索，直接观看视频！"));
    }

    @Test
    public void isMobileNoAcceptsOnlyElevenDigitMobiles() {
        assertTrue(StringUtil.isMobileNO("13812345678"));
        assertTrue(StringUtil.isMobileNO("19912345678"));
        // 12 as the first two digits is refused, as are 10 and 12 digits and a letter.
        assertFalse(StringUtil.isMobileNO("12812345678"));
        assertFalse(StringUtil.isMobileNO("1381234567"));
        assertFalse(StringUtil.isMobileNO("138123456789"));
        assertFalse(StringUtil.isMobileNO("1381234567a"));
        assertFalse(StringUtil.isMobileNO(""));
    }

    private static void saveSignedInUser(String dueTime, int vipType) {
        UserInfo u = user(true, dueTime);
        u.setUserId("u1");
        u.setVipType(vipType);
        // The save result is ignored; idling the looper below runs its callback.
        u.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, cn.bmob.v3.exception.BmobException e) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Stored as the signed-in user the code under test works from.
        SPUtil.put("USER_INFO", GsonUtil.toJson(u));
    }

    @Test
    public void updateUserVipAddsTheTypesDaysToTheStillRunningDueTime() throws Exception {
        // Days added per VIP type, indexed by type; index 0 is unused.
        int[] days = {0, 5, 30, 90, 180, 365, 36500};
        String due = "2099-01-01 12:00:00";
        for (int type = 1; type <= 6; type++) {
            saveSignedInUser(due, 0);
            MyUtil.updateUserVip(null, type);
            shadowOf(Looper.getMainLooper()).idle();
            UserInfo now = UserUtil.getUserInfo();
            assertTrue(now.getVip());
            assertEquals(type, (int) now.getVipType());
            // Rounding to whole days absorbs clock shifts under half a day.
            assertEquals("type " + type, days[type], Math.round((millis(now.getDueTime()) - millis(due)) / (double) DAY));
        }
    }

    @Test
    public void updateUserVipStartsFromNowWhenDueAndKeepsTheHigherType() throws Exception {
        saveSignedInUser("2000-01-01 00:00:00", 5);
        // Truncated to whole seconds, since due times carry none.
        long before = System.currentTimeMillis() / 1000 * 1000;
        MyUtil.updateUserVip(null, 2);
        shadowOf(Looper.getMainLooper()).idle();
        UserInfo now = UserUtil.getUserInfo();
        long due = millis(now.getDueTime());
        // With the old due time long past, type 2 counts 30 days from now, checked within an hour
        // either way.
        assertTrue(due >= before + 30 * DAY - 3600_000 && due <= System.currentTimeMillis() + 30 * DAY + 3600_000);
        // The existing type 5 is kept over the lower type 2.
        assertEquals(5, (int) now.getVipType());
    }
}
