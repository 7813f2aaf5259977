/*
 * Tests the tools of MainActivity's image-editing tab end to end under Robolectric with native
 * graphics. setUp() resets Glide, redirects the public storage directory, starts the servers and
 * sets up MainActivity. Each test makes JPEG images and opens a tool with pick(), which taps the
 * tool, confirms the dialog and feeds TestApp.pick(); it then drives the screen that was started.
 * boxScreen(), dragBox() and touch() place and move the watermark box through real touch events.
 * diff() compares colours with a tolerance, because JPEG and the clean-up filter shift pixels
 * slightly. The looper advances only inside idle() and waitFor(), so background work posts back
 * only there.
 */
package com.elviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import ab.umimagemarklib.ImageMark;

import com.elviza.R;
import com.elviza.TestApp;
import com.bumptech.glide.Glide;
import com.galtefen.basemoudle.util.ShareUtil;
import com.luck.picture.lib.tools.DoubleUtils;
import com.telvinia.imageeditlibrary.editimage.CleanActivity;
import com.telvinia.imageeditlibrary.editimage.EditImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The tools of the 图片编辑 tab, from the tab as MainActivity shows it, on images the test makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Glide.tearDown();   // Glide is a process-wide singleton: start each test with its own
        ShadowEnvironment.setExternalStoragePublicDirectory(tmp.newFolder("my files").toPath()); // where the gallery copies to
        TestApp.servers();
        // setup() takes MainActivity from create through resume; idle(0) then drains what start-up
        // posted before any test runs.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
    }

    /** Runs the main looper for the given (looper) time, letting background work post back meanwhile. */
    private static void idle(long millis) throws InterruptedException {
        // With millis 0 only this drain runs. Otherwise each 100 ms step sleeps 20 ms of real time
        // so background threads can post, then advances the looper by 100 ms. For example,
        // idle(400) takes four steps: 80 ms of real time and 400 ms of looper time.
        shadowOf(Looper.getMainLooper()).idle();
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper until the condition holds (at most 60 s). */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each turn advances 100 ms of looper time. The 60 s deadline is wall-clock time, and on
        // timeout the method returns silently, leaving the caller's assertions to fail.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) idle(100);
    }

    /** Drags the box (placed at 164,168 in the 320x240 px view) to 100,120: on a 640 px image 200,240 - 512,384. */
    private static void dragBox(Activity activity) {
        ImageMark mark = activity.findViewById(R.id.imagemark);
        // The press lands inside the box, and the move shifts it by -64,-48, taking its corner
        // from 164,168 to 100,120. UP repeats the last point, so nothing shifts further.
        touch(mark, MotionEvent.ACTION_DOWN, 242, 230);
        touch(mark, MotionEvent.ACTION_MOVE, 178, 182);
        touch(mark, MotionEvent.ACTION_UP, 178, 182);
    }

    private String image(String name, int w, int h, int color, int mark) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The mark is a 100x60 block at x 300-399 and y 280-339, so w and h must exceed 400 and
        // 340. Passing the background colour as the mark skips the loop, which is how the plain
        // images are made.
        for (int x = 300; x < 400 && mark != color; x++)
            for (int y = 280; y < 340; y++) bitmap.setPixel(x, y, mark);
        File file = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        // Always written as JPEG at quality 100, whatever the name's extension, so colours come
        // back only close to the originals.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** Taps a tool of the tab (logged out: answers "是否继续？" with 确定), picks the images in the gallery. */
    private Intent pick(int toolId, String... paths) throws Exception {
        // Half of Long.MIN_VALUE keeps "now minus lastClickTime" from overflowing, while still
        // making every click count as far apart from the last.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", Long.MIN_VALUE / 2); // a person is slower than its guard
        // Cleared so that the intent returned at the end is the one this tap led to, not one left
        // over from an earlier call.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(toolId).performClick();
        idle(0);
        // The confirm button of the latest dialog lets the tap proceed to opening PictureSelector,
        // which TestApp.pick() then answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        idle(0);
        TestApp.pick(paths);
        idle(0);
        // The screen the app opened with the picked images, or null if it started none.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts the box screen, its 300 ms to the box passing before the image is shown; lets the box be placed. */
    private <T extends Activity> T boxScreen(Class<T> type, Intent intent) throws Exception {
        // Only create() runs at first. 400 ms of looper time covers the 300 ms delay, and then the
        // remaining lifecycle steps make the screen the resumed, visible top activity.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        T activity = screen.start().postCreate(null).resume().visible().topActivityResumed(true).get();
        ImageView image = activity.findViewById(R.id.view_content);
        // Waits on real time for up to 60 s until the image view has a drawable, because the
        // idle() inside runs only tasks that are already due.
        for (long end = System.currentTimeMillis() + 60000; image.getDrawable() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);   // the looper's clock stands still until the image is shown
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Another 400 ms of looper time lets the box settle over the shown image before the caller
        // touches it.
        idle(400);
        return activity;
    }

    private static int diff(int a, int b) {
        // Largest absolute difference across the red, green and blue channels, ignoring alpha. For
        // example, 0xFF808080 against 0xFF888880 gives 8.
        return Math.max(Math.abs(Color.red(a) - Color.red(b)),
                Math.max(Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b))));
    }

    @Test
    public void imageWatermarkBoxIsClearedAndTheRestKept() throws Exception {
        // After dragBox, the box covers the black block at 300-399,280-339 on the 640x480 grey
        // image.
        ImageCleanWaterActivity activity = boxScreen(ImageCleanWaterActivity.class,
                pick(R.id.rl_icon_removewater_rect, image("w.png", 640, 480, Color.GRAY, Color.BLACK)));
        dragBox(activity);
        activity.findViewById(R.id.save_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        // The screen finishes only after the output has been written, so outPath is read after
        // that.
        waitFor(activity::isFinishing);
        Bitmap out = BitmapFactory.decodeFile(activity.outPath);
        // cmd[6] is the filter argument. 200,240 with size 312x144 is the dragged box from 100,120
        // to 256,192, scaled by two from the 320-pixel view to the 640-pixel image.
        assertEquals("delogo=x=200:y=240:w=312:h=144:show=0", activity.cmd[6]);
        assertEquals(640, out.getWidth());
        // The bound inside the box is looser, because the filter fills the box from its
        // surroundings and JPEG softens the edges.
        assertTrue(diff(Color.GRAY, out.getPixel(350, 310)) < 24);   // the mark inside the box is gone
        assertTrue(diff(Color.GRAY, out.getPixel(100, 100)) < 8);    // outside the box nothing changed
        assertTrue(diff(Color.GRAY, out.getPixel(600, 450)) < 8);
        assertEquals("已保存至相册", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedFileWithASpaceIsClearedAndKept() throws Exception {
        // Android 9 and older hand the picked file itself
        String picked = image("my w.png", 640, 480, Color.GRAY, Color.BLACK);
        // The file path goes directly into the "path" extra instead of through the gallery, and
        // the box stays where it was placed.
        ImageCleanWaterActivity activity = boxScreen(ImageCleanWaterActivity.class,
                new Intent(main, ImageCleanWaterActivity.class).putExtra("path", picked));
        activity.findViewById(R.id.save_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        waitFor(activity::isFinishing);
        assertEquals(640, BitmapFactory.decodeFile(activity.outPath).getWidth());
        // The source file is still there after the save.
        assertTrue(new File(picked).exists());
    }

    @Test
    public void boxIsKeptOffTheImageEdges() throws Exception {
        // a tall image: the box is placed inside the image, ending on its right edge
        ImageCleanWaterActivity activity = boxScreen(ImageCleanWaterActivity.class,
                pick(R.id.rl_icon_removewater_rect, image("t.jpg", 300, 600, Color.GRAY, Color.GRAY)));
        View save = activity.findViewById(R.id.save_btn);
        save.performClick();
        int x = arg(activity.cmd, "x"), w = arg(activity.cmd, "w");
        // The box is left untouched, so its right end is clamped on the 300-pixel-wide image;
        // accepting 289 as well as 290 allows for rounding.
        assertTrue(x + w >= 289 && x + w <= 290);          // w = realWidth - x - 10
        // Leaves the confirm dialog through its about_us button instead of confirming, so the
        // screen stays open for the next drag.
        ShadowDialog.getLatestDialog().findViewById(R.id.about_us).performClick();
        // dragged to the top left corner: the start is moved to 5,5
        ImageMark mark = activity.findViewById(R.id.imagemark);
        touch(mark, MotionEvent.ACTION_DOWN, 200, 220);
        // A move of -600,-620 from the press carries the box well off the image, so the start that
        // gets clamped is negative.
        touch(mark, MotionEvent.ACTION_MOVE, -400, -400);
        touch(mark, MotionEvent.ACTION_UP, -400, -400);
        // cmd is rebuilt on each save click, so reading it again sees the clamped values.
        save.performClick();
        assertEquals(5, arg(activity.cmd, "x"));
        assertEquals(5, arg(activity.cmd, "y"));
        // a wide image: the box ending on the image's bottom is cut to realHeight - y - 14
        activity = boxScreen(ImageCleanWaterActivity.class,
                pick(R.id.rl_icon_removewater_rect, image("l.jpg", 640, 480, Color.GRAY, Color.GRAY)));
        activity.findViewById(R.id.save_btn).performClick();
        // Only the sum is checked; for example, y 300 with h 166 passes.
        assertEquals(480 - 14, arg(activity.cmd, "y") + arg(activity.cmd, "h"));
    }

    private static int arg(String[] cmd, String key) {
        // Pulls one integer out of the filter string; for example, key y on
        // "delogo=x=200:y=240:w=312:h=144:show=0" yields 240. The [=:] before the key keeps w from
        // matching the end of "show", and -? allows negative values.
        return Integer.parseInt(cmd[6].replaceAll(".*[=:]" + key + "=(-?\\d+).*", "$1"));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Goes through dispatchTouchEvent, so the view's own touch handling moves the box as a
        // finger would.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void longImageJoinsPickedImagesTopToBottom() throws Exception {
        Intent intent = pick(R.id.rl_long_photo, image("a.jpg", 200, 100, Color.RED, Color.RED),
                image("b.jpg", 100, 80, Color.BLUE, Color.BLUE));
        EditLongImageActivity activity = Robolectric.buildActivity(EditLongImageActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_save).performClick();
        Bitmap joined = BitmapFactory.decodeFile(activity.outPath);
        // The 200x100 red image is scaled to the narrower width of 100, becoming 100x50, so the
        // joined height is 50 + 80 = 130.
        assertEquals(100, joined.getWidth());
        assertEquals(50 + 80, joined.getHeight());
        // Row 20 lies in the red part (rows 0-49), and row 110 in the blue part (rows 50-129).
        assertTrue(diff(Color.RED, joined.getPixel(50, 20)) < 20);
        assertTrue(diff(Color.BLUE, joined.getPixel(50, 110)) < 20);
        assertEquals("已保存至相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void puzzleIsSavedWithThePrefix() throws Exception {
        // The puzzle tool saves on its own after the pick, so no save button is tapped.
        pick(R.id.rl_pintu, image("p1.jpg", 300, 300, Color.RED, Color.RED), image("p2.jpg", 300, 300, Color.BLUE, Color.BLUE));
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file named beibang*.jpg must be in the external storage root.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith("beibang") && n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap puzzle = BitmapFactory.decodeFile(saved[0].getPath());
        // Red at the top left and blue at the top right show the two images placed side by side in
        // pick order.
        assertTrue(diff(Color.RED, puzzle.getPixel(10, 10)) < 20);
        assertTrue(diff(Color.BLUE, puzzle.getPixel(puzzle.getWidth() - 10, 10)) < 20);
    }

    @Test
    public void editorCleansAndReturnsTheResultToMain() throws Exception {
        Intent toEditor = pick(R.id.rl_zonghe, image("e.jpg", 640, 480, Color.GRAY, Color.BLACK));
        String path = toEditor.getStringExtra(EditImageActivity.FILE_PATH); // the gallery's copy
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, toEditor).setup().get();
        editor.findViewById(R.id.btn_clean_water).performClick();
        Intent toClean = shadowOf(editor).getNextStartedActivity();
        assertEquals(CleanActivity.class.getName(), toClean.getComponent().getClassName());
        CleanActivity clean = boxScreen(CleanActivity.class, toClean);
        ImageMark mark = clean.findViewById(R.id.imagemark);   // the box ends on the corner: pull its top left over the mark
        // Presses at the box's top left, 164,168, and pulls it up and left by 24,38, so the box
        // now covers the mark.
        touch(mark, MotionEvent.ACTION_DOWN, 164, 168);
        touch(mark, MotionEvent.ACTION_MOVE, 140, 130);
        touch(mark, MotionEvent.ACTION_UP, 140, 130);
        clean.findViewById(R.id.save_btn).performClick();
        waitFor(() -> "已保存至相册".equals(ShadowToast.getTextOfLatestToast()));
        // The clean screen is closed by hand and its result is delivered as cancelled; the
        // assertions below still expect the cleaned pixels in path.
        clean.finish();
        shadowOf(editor).receiveResult(toClean, Activity.RESULT_CANCELED, null);
        editor.findViewById(R.id.save_btn).performClick();
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor returns in extra_output the same path it was given, and the pixel at 350,310
        // inside the former mark is now close to grey.
        assertEquals(path, result.getStringExtra("extra_output"));
        assertTrue(diff(Color.GRAY, BitmapFactory.decodeFile(path).getPixel(350, 310)) < 24);
        // Hands the editor's result back to MainActivity, whose result handling shows the saved
        // toast.
        shadowOf(main).receiveResult(toEditor, Activity.RESULT_OK, result);
        assertEquals("已成功保存到手机相册", ShadowToast.getTextOfLatestToast());
    }

    /** A gallery that takes no new images, as MediaStore may refuse one. */
    public static class FullGallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        /**
         * Returning null from insert is how this provider refuses a new image; the other methods
         * only satisfy the abstract contract.
         */
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void screenShotIsSharedToQqAsContentUriWhenTheGalleryRefusesIt() throws Exception {
        // Registers FullGallery under the MediaStore authority, so the app's insert into the
        // gallery gets null.
        Robolectric.buildContentProvider(FullGallery.class).create(MediaStore.AUTHORITY);
        StrictMode.enableDeathOnFileUriExposure();   // as Android 7+ does for the app
        try {
            ShareUtil.shareImage(main, main.findViewById(R.id.navigationBar), 2);
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
        Intent share = shadowOf(main).getNextStartedActivity();
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri must be a content Uri that the resolver can open and that decodes to an
        // image.
        assertEquals("content", image.getScheme());
        assertTrue(BitmapFactory.decodeStream(main.getContentResolver().openInputStream(image)).getWidth() > 0);
    }
}
