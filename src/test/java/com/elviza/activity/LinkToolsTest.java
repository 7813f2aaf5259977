/*
 * Tests the link-based tools against StubServer, which serves files from a per-test temp folder.
 * setUp() uses the ffmpeg command-line tool to make a one-second video and three 32x32 colour
 * PNGs, and writes v.html to reference them. It also grants storage permissions, clears
 * MainActivity's blacklist and deletes earlier files in MainActivity.PATH. Each test saves a
 * parser row with parser() and types a link with ask(). It then waits with await(), which advances
 * the main looper in 50 ms steps, for the next screen or a toast; downloaded files are compared
 * byte for byte with the served ones.
 */
package com.elviza.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.elviza.R;
import com.galtefen.basemoudle.base.BaseSplashActivity;
import com.galtefen.basemoudle.bean.ShuiYinUrl;
import com.galtefen.basemoudle.util.SPUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Link tools (去水印, 视频封面, 图集, 教程) against the loopback parser and shared pages. */
@RunWith(RobolectricTestRunner.class)
public class LinkToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Shadow of the main looper shared by every helper; tasks posted by background threads run
     * only when it is idled.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = tmp.newFolder();
        StubServer.start(dir);
        // testsrc at rate 10 for one second gives a 96x64 clip of 10 frames.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=96x64:rate=10:duration=1", "-pix_fmt", "yuv420p", "v.mp4");
        for (String c : new String[]{"red", "green", "blue"}) {
            ffmpeg("-f", "lavfi", "-i", "color=" + c + ":size=32x32", "-frames:v", "1", c + ".png");
        }
        // The page holds red.png as og:image, the video and two img tags (green, blue); the tests
        // expect these as the cover, video and image-set answers.
        Files.write(new File(dir, "v.html").toPath(), ("<html><head><meta property=\"og:image\" content=\"red.png\"></head><body>"
                + "<video src=\"v.mp4\"></video><img src=\"green.png\"><img src=\"blue.png\"></body></html>").getBytes("UTF-8"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        BaseSplashActivity.isApplyQuanXian = true;
        // Static state carries over between tests; left in place, it would change results, for
        // example saved("video")[0] picking an old file.
        MainActivity.heiList.clear();
        File[] old = new File(MainActivity.PATH).listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
    }

    private void ffmpeg(String... args) throws Exception {
        // -y overwrites outputs and -loglevel error keeps the output quiet; the command runs in
        // dir, so the relative names land beside the served files.
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(java.util.Arrays.asList(args));
        // A non-zero exit, or a failure to start ffmpeg at all, fails setUp.
        assertEquals(0, new ProcessBuilder(cmd).directory(dir).inheritIO().start().waitFor());
    }

    private String url(String name) {
        return StubServer.base() + "/files/" + name;
    }

    private void parser(String first, String second) {
        ShuiYinUrl row = new ShuiYinUrl();
        row.FirstUrl = first;
        row.BeiYongUrl = second;
        row.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                assertNull(e);
            }
        });
        // Lets the work that the save posted to the main looper run before the test continues.
        main.idle();
    }

    private void await(Callable<Boolean> c) throws Exception {
        // At most 300 tries, each sleeping 20 ms and advancing 50 ms of looper time: about 6 s of
        // real time and 15 s of looper time. The final assert fails the test if the condition is
        // still false.
        for (int i = 0; i < 300 && !c.call(); i++) {
            Thread.sleep(20);
            main.idleFor(Duration.ofMillis(50));
        }
        assertTrue(c.call());
    }

    private Intent started(Activity a) throws Exception {
        // Peeks first, so the intent is consumed only once it exists.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private void ask(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_path)).setText(text);
        a.findViewById(R.id.tv_get).performClick();
    }

    private void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    private File[] saved(String prefix) {
        File[] files = new File(MainActivity.PATH).listFiles((d, n) -> n.startsWith(prefix));
        // Sorted by name; the image-set test relies on this to get green before blue.
        java.util.Arrays.sort(files);
        return files;
    }

    // 保存 in the preview screens: UtilDialog's 确定
    private void save(Activity a) {
        a.findViewById(R.id.tv_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
    }

    @Test
    public void cleanWaterFallsBackToSecondParserThenSavesVideo() throws Exception {
        // The first address is port 1 on loopback, so the test expects the tool to fall back to
        // BeiYongUrl, the server's /parse.
        parser("http://127.0.0.1:1/parse", StubServer.base() + "/parse");
        CleanWaterActivity a = Robolectric.buildActivity(CleanWaterActivity.class).setup().get();
        // The link sits inside share text with words around it, so the tool must pick out the URL
        // before parsing.
        ask(a, "复制打开抖音，看看【作品】 " + url("v.html") + " 复制此链接");
        Intent next = started(a);
        assertEquals(PlaySaveNetVieoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url("v.mp4"), next.getStringExtra("url"));

        PlaySaveNetVieoActivity p = Robolectric.buildActivity(PlaySaveNetVieoActivity.class, next).setup().get();
        save(p);
        awaitToast("已成功保存到手机相册里");
        // The saved file must equal v.mp4 byte for byte, showing it was downloaded unchanged.
        assertArrayEquals(bytes(new File(dir, "v.mp4")), bytes(saved("video")[0]));
    }

    @Test
    public void secondUseOfTheDayAsksForRewardAdWhichAddsFiveUses() throws Exception {
        parser(StubServer.base() + "/parse", "");
        // Both reward settings are 1 before the screen opens; the test then expects the reward
        // offer on the second use.
        SPUtil.put("SP_GDT_REWARD", 1);
        SPUtil.put("SP_CSJ_REWARD", 1);
        CleanWaterActivity a = Robolectric.buildActivity(CleanWaterActivity.class).setup().get();
        ask(a, url("v.html"));
        started(a);
        // After one use the water_num counter reads 0 rather than the default 1.
        assertEquals(0, SPUtil.get("water_num", 1));

        // A second tap must show a dialog and start no screen.
        a.findViewById(R.id.tv_get).performClick();
        main.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Taps the view in the dialog whose text is 确定, found by walking the dialog's tree.
        click(dialog.getWindow().getDecorView(), "确定");
        awaitToast("恭喜您，获得5次去水印使用机会");
        assertEquals(5, SPUtil.get("water_num", 1));
    }

    private boolean click(View v, String text) {
        // contentEquals compares against any CharSequence, so styled text matches too; the walk is
        // depth-first and stops at the first view clicked.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void emptyTextAndBlacklistedHostAreRefused() throws Exception {
        Files.write(new File(dir, "hei_list.json").toPath(), "{\"list\":[\"localhost\"]}".getBytes("UTF-8"));
        SPUtil.put("URL_HEI_LIST", StubServer.base() + "/qsy_domain_reject");
        // Only get() runs, with no lifecycle; getHeiList() is called directly, and await() waits
        // for the list to fill.
        Robolectric.buildActivity(MainActivity.class).get().getHeiList();
        await(() -> MainActivity.heiList.contains("localhost"));
        parser(StubServer.base() + "/parse", "");
        CleanWaterActivity a = Robolectric.buildActivity(CleanWaterActivity.class).setup().get();

        ask(a, "没有链接");
        // Text with no link is refused at once with a toast.
        assertEquals("请输入视频链接", ShadowToast.getTextOfLatestToast());
        ask(a, url("v.html").replace("127.0.0.1", "localhost"));
        awaitToast("去除水印失败，请输入正确的短视频链接！！！");
        assertNull(shadowOf(a).getNextStartedActivity());
        ask(a, url("v.html"));
        assertEquals(url("v.mp4"), started(a).getStringExtra("url"));
    }

    @Test
    public void coverFromLinkIsShownAndSaved() throws Exception {
        parser(StubServer.base() + "/parse", "");
        GetVideoFengMianActivity a = Robolectric.buildActivity(GetVideoFengMianActivity.class).setup().get();
        ask(a, url("v.html"));
        Intent next = started(a);
        assertEquals(PlaySaveNetImageActivity.class.getName(), next.getComponent().getClassName());
        // The cover is red.png, the page's og:image.
        assertEquals(url("red.png"), next.getStringExtra("url"));

        save(Robolectric.buildActivity(PlaySaveNetImageActivity.class, next).setup().get());
        awaitToast("已成功保存到手机相册里");
        assertArrayEquals(bytes(new File(dir, "red.png")), bytes(saved("fengmian")[0]));
    }

    @Test
    public void imageSetIsPagedAndAllSaved_courseExplainsIt() throws Exception {
        parser(StubServer.base() + "/parse", "");
        CleanWaterGetImageListActivity a = Robolectric.buildActivity(CleanWaterGetImageListActivity.class).setup().get();
        // The question button opens CourseActivity, which must show at least 5 steps in ll_steps.
        a.findViewById(R.id.question).performClick();
        Intent course = shadowOf(a).getNextStartedActivity();
        CourseActivity c = Robolectric.buildActivity(CourseActivity.class, course).setup().get();
        assertTrue(((ViewGroup) c.findViewById(R.id.ll_steps)).getChildCount() >= 5);

        ask(a, "图集 " + url("v.html"));
        ViewPager pager = a.findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);
        // Two pages, for the green and blue images of the page's img tags.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", ((TextView) a.findViewById(R.id.tv_index)).getText().toString());

        a.findViewById(R.id.tv_save).performClick();
        awaitToast("已成功保存2张图片到手机相册里");
        // Both images are saved with the tuji prefix, and after the sort by name they come in page
        // order.
        File[] files = saved("tuji");
        assertArrayEquals(bytes(new File(dir, "green.png")), bytes(files[0]));
        assertArrayEquals(bytes(new File(dir, "blue.png")), bytes(files[1]));
    }
}
