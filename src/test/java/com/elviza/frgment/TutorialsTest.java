/*
 * Exercises the course list tab and the course page with real HTTP to the loopback stub servers
 * TestApp.servers starts. openTab opens MainActivity, clicks the tab and returns the list fragment
 * whose from is 1; waitFor then pumps the main looper while requests finish on other threads. The
 * RecyclerView is measured and laid out by hand at 320x400 so rows are bound and further pages
 * load. Writing URL_JIAOCHENG through SPUtil points the list at a refused port, a page that isn't
 * the list, or a server that answers late.
 */
package com.elviza.frgment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elviza.R;
import com.elviza.TestApp;
import com.elviza.activity.MainActivity;
import com.elviza.activity.NewsDetailActivity;
import com.elviza.bean.JiaoChengBean;
import com.galtefen.basemoudle.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The 运营教程 tab (course list from the loopback course server) and the course page. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {
    /**
     * The toast text expected whenever loading the list fails.
     */
    private static final String FAIL = "加载失败，请下拉刷新重新获取";
    private MainActivity main;
    /**
     * Kept so a test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestApp.servers();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits up to 30 s of real time and returns without failing; callers assert the condition
        // afterwards.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Opens the app on the 运营教程 tab and returns its first list (运营教程, classification 2). */
    private JiaoChengFragment openTab() throws Exception {
        main = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // The tab sits at child 2 of the ViewGroup at child 2 of the navigation bar.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.navigationBar)).getChildAt(2);
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The lists are child fragments of NewsFragment; the cast expects every child to be a
        // JiaoChengFragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (((JiaoChengFragment) c).from == 1) return (JiaoChengFragment) c;
                }
            }
        }
        throw new AssertionError("no course list");
    }

    private static void scrollToEnd(JiaoChengFragment list) {
        // Scrolling to the last item and laying out binds the rows near the end of the list, which
        // is how the test reaches the next page.
        list.rc_view.scrollToPosition(list.mJiaoChengAdapter.getItemCount() - 1);
        layout(list);
    }

    private static void layout(JiaoChengFragment list) {
        // Fixed exact sizes, since no window lays out the list here.
        list.rc_view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.rc_view.layout(0, 0, 320, 400);
    }

    /** A pull on the list: SwipeRefreshLayout calls its listener after a spinner animation Robolectric doesn't run. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // mListener is private, so it is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set first, as a real pull would, so tests can wait for it to clear.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static TextView footer(JiaoChengFragment list) {
        // The footer sits just after the last course: with 12 courses it is at position 12.
        return (TextView) list.rc_view.getLayoutManager().findViewByPosition(list.mJiaoChengAdapter.getData().size());
    }

    @Test
    public void listPagesToTheEndAndRefreshReloadsPageOneOnly() throws Exception {
        JiaoChengFragment list = openTab();
        // Page one holds 10 courses.
        waitFor(() -> list.mJiaoChengAdapter.getData().size() == 10);
        TextView title = list.rc_view.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("抖音账号定位：三步找准你的内容方向", title.getText().toString());
        assertEquals("定位", ((TextView) list.rc_view.getChildAt(0).findViewById(R.id.tv_tag1)).getText().toString());
        // scrolled to the end: page 2 holds the last 2 courses of 12, a short page ends the list
        scrollToEnd(list);
        // 12 in all: a second page of 2, shorter than 10, ends the list.
        waitFor(() -> list.mJiaoChengAdapter.getData().size() == 12);
        scrollToEnd(list);
        assertEquals("没有更多数据", footer(list).getText().toString());
        // pulled down: page 1 again, in place of what was shown
        pull(list.srl_my_refresh);
        waitFor(() -> !list.srl_my_refresh.isRefreshing() && list.mJiaoChengAdapter.getData().size() > 0);
        // Two more seconds of virtual time let any late page land, so a stale append would show in
        // the counts below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Set<Integer> ids = new HashSet<>();
        for (JiaoChengBean bean : list.mJiaoChengAdapter.getData()) ids.add(bean.id);
        assertEquals(10, list.mJiaoChengAdapter.getData().size());
        // 10 distinct ids: the refresh replaced the list instead of appending to it.
        assertEquals(10, ids.size());
    }

    @Test
    public void failedLoadAsksToPullAgain() throws Exception {
        // Port 1 on loopback refuses the connection, so the load fails at once.
        SPUtil.put("URL_JIAOCHENG", "http://127.0.0.1:1/vap/course/getAllCourseOfClassificationAndPageAPI");
        JiaoChengFragment list = openTab();
        waitFor(() -> FAIL.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(FAIL, ShadowToast.getTextOfLatestToast());
        assertTrue(list.mJiaoChengAdapter.getData().isEmpty());
        assertFalse(list.srl_my_refresh.isRefreshing());
        // a page that is not the list: the same
        SPUtil.put("URL_JIAOCHENG", StubServer.base() + "/course/1");
        // Cleared so the first failure's toast can't satisfy the next wait.
        ShadowToast.reset();
        pull(list.srl_my_refresh);
        waitFor(() -> FAIL.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(FAIL, ShadowToast.getTextOfLatestToast());
        assertFalse(list.srl_my_refresh.isRefreshing());
    }

    @Test
    public void answerAfterTheScreenIsClosedIsDropped() throws Exception {
        // Port 0 takes any free port; the socket accepts, but nothing answers until the screen is
        // gone.
        try (ServerSocket server = new ServerSocket(0)) {
            SPUtil.put("URL_JIAOCHENG", "http://127.0.0.1:" + server.getLocalPort() + "/courses");
            // Throwables collected from the app's threads; the test expects the list to stay
            // empty.
            List<Throwable> thrown = TestApp.uncaught();
            openTab();
            // The activity is destroyed while its request still waits for an answer.
            controller.pause().stop().destroy();
            try (Socket s = server.accept()) {
                // A minimal 200 reply whose body, an empty dataList, is exactly 15 bytes long.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 15\r\n\r\n{\"dataList\":[]}".getBytes());
                // Gives the client time to read the reply before the socket closes.
                Thread.sleep(500);
            }
            // Runs whatever the late answer posted back for the destroyed screen.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[]", thrown.toString());
        }
    }

    @Test
    public void courseOpensItsPageThenTheDailyQuotaAsksForTheRewardAd() throws Exception {
        SPUtil.put("SP_GDT_REWARD", 1);   // the ad settings the splash screen stores
        SPUtil.put("SP_CSJ_REWARD", 1);
        JiaoChengFragment list = openTab();
        waitFor(() -> list.mJiaoChengAdapter.getData().size() == 10);
        // The first course opens its page directly.
        list.rc_view.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StubServer.base() + "/course/1", intent.getStringExtra("url"));
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        assertEquals("运营教程", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(StubServer.base() + "/course/1", shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        // the second course of the day: the quota dialog, 确定 runs the reward ad and adds 5
        list.rc_view.getChildAt(1).performClick();
        // The second course of the day starts no screen; the quota dialog appears instead.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getWindow().getDecorView(), "确定");
        // news_num is read with a default of 1 and is expected to reach 5 after the reward.
        waitFor(() -> (int) SPUtil.get("news_num", 1) == 5);
        assertEquals(5, (int) SPUtil.get("news_num", 1));
        assertEquals("恭喜您，获得5次观看教程机会", ShadowToast.getTextOfLatestToast());
    }

    private static boolean click(View view, String text) {
        // Depth-first: the first TextView with exactly this text is clicked, and performClick's
        // result is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
