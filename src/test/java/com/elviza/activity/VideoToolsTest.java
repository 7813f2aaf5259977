/*
 * Drives the app's video screens under Robolectric against a real clip, then checks what they
 * write with the ffmpeg and ffprobe command-line tools, so both must be on the PATH. setUp makes a
 * fresh 2 s 160x120 clip with a sine tone. deal, edit and trim open a screen with it and press its
 * action. next then pumps the main looper until the following screen is started and returns that
 * screen's "url" extra, the output file. gray turns a first frame into one byte per pixel, and
 * diff averages the byte differences, so below 3 reads as the same picture and above about 8 as a
 * changed one.
 */
package com.elviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import ab.umimagemarklib.bean.MarkcoordinateBean;

import com.elviza.R;
import com.elviza.TestApp;
import com.elviza.activity.cuttime.TrimVideoActivity;
import com.elviza.receiver.MyReceiver;
import com.elviza.util.MD5Utils;
import com.luck.picture.lib.tools.DoubleUtils;
import com.zhaoss.weixinrecorded.activity.CutSizeActivity;
import com.zhaoss.weixinrecorded.activity.EditVideoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** The video tools on a 2 s 160x120 clip with sound, outputs checked with ffprobe and frame samples. */
@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {
    /**
     * Each test gets a new directory, removed afterwards; the clip, raw frames and pictures are
     * all written into it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Shadow of the main looper; advancing its clock is what runs the callbacks and delayed UI
     * work the screens post.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Path of the clip setUp builds; every test feeds it, or a file derived from it, to the
     * screens.
     */
    private String in;

    @Before
    public void setUp() throws Exception {
        // Half of Long.MIN_VALUE, not the full minimum, keeps a difference such as now minus this
        // value inside long range, so the first click of each test never looks like a repeat of an
        // earlier one.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", Long.MIN_VALUE / 2); // each test's clock starts anew
        in = tmp.newFolder("my videos") + "/in.mp4"; // a space in the path: the tools take it as one argument
        // Two lavfi sources, a 25 fps test pattern and a sine tone, each 2 s; -shortest ends the
        // file with the shorter stream and yuv420p is the pixel format most decoders accept.
        run("ffmpeg", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=2", "-f", "lavfi", "-i",
                "sine=duration=2", "-pix_fmt", "yuv420p", "-shortest", in);
        // With both storage permissions granted, the screens' permission checks pass without a
        // request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Runs one ffmpeg or ffprobe command, with stderr merged into stdout, and returns the trimmed
     * output text.
     */
    private String run(String... cmd) throws Exception {
        List<String> c = new ArrayList<>(Arrays.asList(cmd));
        // Inserts the flags just after the program name: all three for ffmpeg, so -y lets it
        // overwrite files such as the empty one tmp.newFile creates, and only "-v error" for
        // ffprobe; e.g. ffprobe -show_entries ... becomes ffprobe -v error -show_entries ....
        c.addAll(1, Arrays.asList("-v", "error", "-y").subList(0, cmd[0].equals("ffmpeg") ? 3 : 2));
        Process p = new ProcessBuilder(c).redirectErrorStream(true).start();
        // Reading to end of stream before waitFor keeps a chatty process from blocking on a full
        // pipe.
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8").trim();
        // A non-zero exit fails the test, with the tool's messages as the assertion message.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    private String probe(String f, String entries) throws Exception {
        // With csv=p=0 only the values are printed, comma-separated, one line per stream; e.g.
        // "stream=width,height" gives "160,120".
        return run("ffprobe", "-show_entries", entries, "-of", "csv=p=0", f);
    }

    private double duration(String f) throws Exception {
        // Container duration in seconds, e.g. "2.000000" parses to 2.0.
        return Double.parseDouble(probe(f, "format=duration"));
    }

    /** First frame (after the filter vf, if any) as 160-wide grey bytes. */
    private byte[] gray(String f, String vf) throws Exception {
        String raw = tmp.newFile().getPath();
        // The "null" filter passes frames through unchanged; gray gives one byte per pixel in row
        // order, 19200 bytes for a 160x120 frame.
        run("ffmpeg", "-i", f, "-vf", vf == null ? "null" : vf, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "gray", raw);
        return Files.readAllBytes(new File(raw).toPath());
    }

    /** Mean difference inside (or outside, less a margin of 4) the box x0,y0-x1,y1. */
    private double diff(byte[] a, byte[] b, int x0, int y0, int x1, int y1, boolean inside) {
        long sum = 0, n = 0;
        for (int i = 0; i < a.length; i++) {
            // Coordinates assume a 160-pixel-wide frame, as gray yields for unrotated output;
            // index 321 is x=1, y=2.
            int x = i % 160, y = i / 160;
            boolean in = x >= x0 && x < x1 && y >= y0 && y < y1;
            // Outside mode skips a 4-pixel band around the box, so pixels along its edge count on
            // neither side.
            boolean near = x >= x0 - 4 && x < x1 + 4 && y >= y0 - 4 && y < y1 + 4;
            if (inside ? in : !near) {
                // The mask turns signed bytes into 0..255, e.g. -1 becomes 255.
                sum += Math.abs((a[i] & 255) - (b[i] & 255));
                n++;
            }
        }
        // If no pixel is selected, n is 0 and the result is NaN, which fails both the < and >
        // assertions.
        return sum / (double) n;
    }

    private double diff(byte[] a, byte[] b) {
        return diff(a, b, 0, 0, 160, 120, true);
    }

    private void await(Callable<Boolean> c) throws Exception {
        // Up to 400 rounds: 20 ms of real time for background work such as encoding, then 50 ms of
        // virtual looper time for posted callbacks, roughly 8 s of real waiting at most.
        for (int i = 0; i < 400 && !c.call(); i++) {
            Thread.sleep(20);
            main.idleFor(Duration.ofMillis(50));
        }
        // Checked once more, so a condition still false after the last round fails the test.
        assertTrue(c.call());
    }

    /** The next screen the activity (or the app, for the receiver) starts; returns its "url" extra. */
    private String next(Activity a, Class<?> screen) throws Exception {
        // Peeking leaves the intent queued; getNextStartedActivity then takes it, so a later call
        // sees only newer starts.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i.getStringExtra("url");
    }

    /** PreviewDealVideoActivity as HomeFragment opens it; 下一步, then the list item pick (>= 0) or the format view. */
    private String deal(int type, int pick, Class<?> screen) throws Exception {
        // Type codes as the tests use them: 0 reverse, 1 mute, 2 frame rate, 3 speed, 4 mirror, 5
        // audio, 6 GIF, 7 rotate, 8 format, 9 cover.
        Intent i = new Intent(app, PreviewDealVideoActivity.class).putExtra("url", in).putExtra("type", type);
        PreviewDealVideoActivity a = Robolectric.buildActivity(PreviewDealVideoActivity.class, i).setup().get();
        // For type 8, pick is a view id: the format view is chosen before the next-step click.
        if (type == 8) a.findViewById(pick).performClick();
        a.findViewById(R.id.title_right).performClick();
        // Runs the work the click posted, so any list dialog is showing before an item is clicked.
        main.idle();
        // For types 3, 4 and 7, pick is the index of the item chosen in the list dialog.
        if (type == 3 || type == 4 || type == 7) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pick);
        // Type 9 waits for an image; the red picture the cover test writes is handed over through
        // TestApp.pick.
        if (type == 9) TestApp.pick(tmp.getRoot() + "/red.png");
        return next(a, screen);
    }

    private String deal(int type, int pick) throws Exception {
        // Every type except GIF ends on this preview screen.
        return deal(type, pick, PlaySaveLocalVideoActivity.class);
    }

    @Test
    public void reverseMuteCompressAndSpeed() throws Exception {
        String out = deal(0, -1);
        // The output's first frame must match the last frame of the input, which ffmpeg's reverse
        // filter puts first.
        assertTrue(diff(gray(out, null), gray(in, "reverse")) < 3);
        assertEquals(2.0, duration(out), 0.1);
        // Muting leaves a single stream line, the video one.
        assertEquals("video", probe(deal(1, -1), "stream=codec_type"));
        // The first line is the video stream's rate; 10 fps is lower than the clip's 25.
        assertEquals("10/1", probe(deal(2, -1), "stream=r_frame_rate").split("\n")[0]);
        // At speed 2.0 the 2 s clip lasts 1 s.
        assertEquals(1.0, duration(deal(3, 3)), 0.1); // "2.0"
    }

    @Test
    public void mirrorBothWaysAndRotate() throws Exception {
        byte[] h = gray(deal(4, 0), null), v = gray(deal(4, 1), null);
        // Matching the flipped input and also differing clearly from the unflipped one means an
        // unchanged copy can't pass.
        assertTrue(diff(h, gray(in, "hflip")) < 3 && diff(h, gray(in, null)) > 10);
        assertTrue(diff(v, gray(in, "vflip")) < 3 && diff(v, gray(in, null)) > 10);
        // Items 0 and 2 swap width and height; item 1 keeps the 160x120 shape.
        assertEquals("120,160", probe(deal(7, 0), "stream=width,height"));
        assertEquals("160,120", probe(deal(7, 1), "stream=width,height"));
        assertEquals("120,160", probe(deal(7, 2), "stream=width,height"));
    }

    @Test
    public void audioGifFormatsAndCover() throws Exception {
        // One stream: mp3 audio, with no video left.
        assertEquals("mp3,audio", probe(deal(5, -1), "stream=codec_name,codec_type"));
        // A GIF output opens PlaySaveLocalGIFActivity instead of the video preview.
        assertEquals("gif", probe(deal(6, -1, PlaySaveLocalGIFActivity.class), "stream=codec_name"));
        int[] views = {R.id.tv_avi, R.id.tv_mp4, R.id.tv_mov, R.id.tv_mkv, R.id.tv_flv};
        // ffprobe names one demuxer for mp4 and mov by this list, quoted in csv because it
        // contains commas, so those two formats expect the same text.
        String mp4 = "\"mov,mp4,m4a,3gp,3g2,mj2\"";
        String[] formats = {"avi", mp4, mp4, "\"matroska,webm\"", "flv"};
        for (int k = 0; k < views.length; k++) {
            String out = deal(8, views[k]);
            // The output file's extension is the one chosen.
            assertTrue(out.endsWith(new String[]{"avi", "mp4", "mov", "mkv", "flv"}[k]));
            assertEquals(formats[k], probe(out, "format=format_name"));
        }
        // A solid red picture at the video's size, for the cover type below.
        run("ffmpeg", "-f", "lavfi", "-i", "color=red:size=160x120", "-frames:v", "1", tmp.getRoot() + "/red.png");
        String out = deal(9, -1);
        // The cover replaces the first frame while the 2 s duration stays.
        assertTrue(diff(gray(out, null), gray(tmp.getRoot() + "/red.png", null)) < 3);
        assertEquals(2.0, duration(out), 0.1);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi") // a phone: the 240dp frame is wider than the video it centres
    public void localWatermarkBoxOverTheVideoIsBlurredRestUnchanged() throws Exception {
        TestApp.servers();
        // The app's own route to this screen: the local_clean_water button on MainActivity, then
        // the clip picked as the video.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.local_clean_water).performClick();
        TestApp.pick(in);
        // The intent started after the pick opens the marker screen with its extras intact.
        Intent i = shadowOf(app).getNextStartedActivity();
        PreviewMarkerVideoActivity a = Robolectric.buildActivity(PreviewMarkerVideoActivity.class, i).setup().get();
        a.myJzvdStd.onVideoSizeChanged(160, 120); // as the player reports the video's size
        // 600 ms of virtual time lets the posted sizing and layout work place the mark frame over
        // the video.
        main.idleFor(Duration.ofMillis(600));
        // the box as drawn over the video, in video pixels
        int[] video = new int[2], mark = new int[2];
        a.myJzvdStd.textureView.getLocationOnScreen(video);
        a.imageMark.getLocationOnScreen(mark);
        // r is view pixels per video pixel; a 480-pixel-wide texture view gives r = 3.
        float r = a.myJzvdStd.textureView.getWidth() / 160f;
        MarkcoordinateBean b = a.imageMark.getMarks().get(0);
        // The mark's box is relative to imageMark; adding its screen position and subtracting the
        // video's gives the offset inside the video, and dividing by r turns it into video pixels.
        float left = (mark[0] + b.getX0() - video[0]) / r, top = (mark[1] + b.getY0() - video[1]) / r;
        a.findViewById(R.id.title_right).performClick();
        String out = next(a, PlaySaveLocalVideoActivity.class);
        // The box shrinks by one pixel on each side, so rounding at its edges can't sway the
        // inside check.
        int x0 = (int) left + 1, y0 = (int) top + 1, x1 = (int) (left + b.getW() / r) - 1, y1 = (int) (top + b.getH() / r) - 1;
        byte[] o = gray(out, null), s = gray(in, null);
        // Inside the box the delogo blur changes the picture, while everything beyond the box and
        // its margin stays as in the input.
        assertTrue(diff(o, s, x0, y0, x1, y1, true) > 8);
        assertTrue(diff(o, s, x0, y0, x1, y1, false) < 3);
    }

    @Test
    public void markerBoxScalesFromViewToVideoAndIsClamped() throws Exception {
        Intent i = new Intent(app, PreviewMarkerVideoActivity.class).putExtra("url", in);
        // create() only, with no layout, so the view and video sizes come from the four fields set
        // below.
        PreviewMarkerVideoActivity a = Robolectric.buildActivity(PreviewMarkerVideoActivity.class, i).create().get();
        Method init = PreviewMarkerVideoActivity.class.getDeclaredMethod("init", String.class, MarkcoordinateBean.class);
        init.setAccessible(true);
        // Video 160x120 shown at 320x240, so view coordinates scale by 0.5.
        a.oldWidth = 160;
        a.oldHeight = 120;
        a.nowWhidth = 320;
        a.nowHeight = 240;
        init.invoke(a, in, new MarkcoordinateBean(40, 60, 100, 50));
        // (40, 60, 100, 50) halved gives 20, 30, 50, 25.
        assertEquals("delogo=x=20.0:y=30.0:w=50.0:h=25.0", a.cmd[5]);
        init.invoke(a, in, new MarkcoordinateBean(2, 4, 400, 300));
        // (2, 4, 400, 300) halves to 1, 2, 200, 150; x and y rise to 5 and w and h are cut to 150
        // and 110, so the box ends at 155 and 115, 5 pixels inside each edge.
        assertEquals("delogo=x=5.0:y=5.0:w=150.0:h=110.0", a.cmd[5]);
        init.invoke(a, in, new MarkcoordinateBean(200, 140, 120, 100)); // ends on the corner: delogo needs it inside
        // Halved to 100, 70, 60, 50, which would reach 160 and 120; w and h drop to 55 and 45 so
        // the box ends 5 pixels short.
        assertEquals("delogo=x=100.0:y=70.0:w=55.0:h=45.0", a.cmd[5]);
    }

    @Test
    public void coverIsDrawnOverTheWholeVideo() throws Exception {
        String cover = tmp.getRoot() + "/cover.png";
        run("ffmpeg", "-i", in, "-vf", "hflip", "-frames:v", "1", cover); // the video's size, unlike its frame
        // Type 2 is the cover mode, which asks for a picture after the title_right click.
        Intent i = new Intent(app, PreviewMarkerVideoActivity.class).putExtra("url", in).putExtra("type", 2);
        PreviewMarkerVideoActivity a = Robolectric.buildActivity(PreviewMarkerVideoActivity.class, i).setup().get();
        a.myJzvdStd.onVideoSizeChanged(160, 120); // as the player reports the video's size
        main.idleFor(Duration.ofMillis(600));
        a.findViewById(R.id.title_right).performClick();
        main.idle();
        TestApp.pick(cover);
        // The output's first frame is the picked picture, not the flipped-back video frame.
        assertTrue(diff(gray(next(a, PlaySaveLocalVideoActivity.class), null), gray(cover, null)) < 3);
    }

    @Test
    public void md5ChangesAndIsShown() throws Exception {
        // Type 1 is the MD5 mode; desc carries the text the screen shows before processing.
        Intent i = new Intent(app, PreviewMarkerVideoActivity.class).putExtra("url", in).putExtra("type", 1)
                .putExtra("desc", "当前MD5值：" + MD5Utils.getMD5(in));
        PreviewMarkerVideoActivity a = Robolectric.buildActivity(PreviewMarkerVideoActivity.class, i).setup().get();
        a.findViewById(R.id.title_right).performClick();
        String out = next(a, PlaySaveLocalVideoActivity.class);
        // After processing, the description shows the output file's hash, which differs from the
        // input's.
        assertEquals("新MD5值：" + MD5Utils.getMD5(out), a.tv_desc.getText().toString());
        assertNotEquals(MD5Utils.getMD5(in), MD5Utils.getMD5(out));
    }

    private View find(View v, Predicate<View> p) {
        // Depth-first: children are searched only while v itself doesn't match, and the first
        // match found is returned.
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount() && !p.test(v); k++) {
            View f = find(((ViewGroup) v).getChildAt(k), p);
            if (f != null) return f;
        }
        // A leaf or unmatched subtree returns v if it matches, otherwise null.
        return p.test(v) ? v : null;
    }

    private Predicate<View> text(String t) {
        // contentEquals compares against any CharSequence, so styled text matches by its
        // characters.
        return v -> v instanceof TextView && t.contentEquals(((TextView) v).getText());
    }

    /** CutSizeActivity / EditVideoActivity as HomeFragment opens them; 完成 -> broadcast -> MyReceiver -> preview. */
    private String edit(Class<? extends Activity> screen, String ready, String mark) throws Exception {
        Activity a = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("intent_path", in)).setup().get();
        View root = a.getWindow().getDecorView();
        // The instruction text appearing is taken as the screen having finished loading the clip.
        await(() -> find(root, text(ready)) != null);
        // The watermark text goes into the first EditText in the view tree.
        if (mark != null) ((EditText) find(root, v -> v instanceof EditText)).setText(mark);
        find(root, text("完成")).performClick();
        return next(a, PlaySaveLocalVideoActivity.class);
    }

    @Test
    public void cutSizeAndTextWatermarkReachPreviewThroughReceiver() throws Exception {
        // The output reaches the preview only through this broadcast and receiver, so without the
        // registration next would time out.
        app.registerReceiver(new MyReceiver(), new IntentFilter("VIDEO_EDIT_SUCCESS")); // as MainActivity does
        // The first line is the video stream's size.
        String[] wh = probe(edit(CutSizeActivity.class, "拖动红框选择保留的画面", null), "stream=width,height").split("\n")[0].split(",");
        // The crop is narrower than the frame yet at least 120 wide, and lower than it yet at
        // least 90 high.
        assertTrue(Integer.parseInt(wh[0]) < 160 && Integer.parseInt(wh[0]) >= 120);
        assertTrue(Integer.parseInt(wh[1]) < 120 && Integer.parseInt(wh[1]) >= 90);
        String out = edit(EditVideoActivity.class, "输入文字后拖动文字到要放的位置", "水印ABC");
        // The text drawn into the top-left 40x12 area changes it, while everything beyond 60x20
        // and its margin matches the input.
        assertTrue(diff(gray(out, null), gray(in, null), 0, 0, 40, 12, true) > 5);
        assertTrue(diff(gray(out, null), gray(in, null), 0, 0, 60, 20, false) < 3);
    }

    private TrimVideoActivity trim(String path) {
        // Robolectric's retriever doesn't read the file, so the 2000 ms duration the screen reads
        // comes from this shadow.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        TrimVideoActivity a = Robolectric.buildActivity(TrimVideoActivity.class,
                new Intent(app, TrimVideoActivity.class).putExtra("intent_path", path)).setup().get();
        ((SeekBar) a.findViewById(R.id.sb_start)).setProgress(500);
        ((SeekBar) a.findViewById(R.id.sb_end)).setProgress(1500);
        // With start 500 and end 1500 set, title_right starts the trim.
        a.findViewById(R.id.title_right).performClick();
        return a;
    }

    @Test
    public void trimCutsChosenSpanThenSaves() throws Exception {
        String out = next(trim(in), PlaySaveLocalVideoActivity.class);
        // 500 to 1500 ms leaves 1.0 s.
        assertEquals(1.0, duration(out), 0.1);
        // Trimming keeps both the video and the audio stream.
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        PlaySaveLocalVideoActivity p = Robolectric.buildActivity(PlaySaveLocalVideoActivity.class,
                new Intent(app, PlaySaveLocalVideoActivity.class).putExtra("url", out)).setup().get();
        p.findViewById(R.id.tv_save).performClick();
        // The save dialog is closed through its close_button before the looper runs the save's
        // posted result.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        main.idle();
        assertEquals("已成功保存到手机相册里", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableVideoEndsInErrorMessage() throws Exception {
        String bad = tmp.newFile("bad.mp4").getPath();
        // A file with the .mp4 name but plain text content, which ffmpeg can't decode.
        Files.write(new File(bad).toPath(), "not a video".getBytes());
        trim(bad);
        await(() -> "处理失败，可以尝试其他视频...".equals(ShadowToast.getTextOfLatestToast()));
        // The failure ends on the error toast and never opens a preview.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
