/*
 * Sets up the shared test environment. servers() puts back the original uncaught-exception
 * handler, starts StubServer on a fresh temp directory, writes the server's base address into the
 * app's SPUtil address settings and saves a ShuiYinUrl row whose FirstUrl is the server's /parse
 * path. pick() answers an open PictureSelector gallery with local files as content addresses.
 * uncaught() swaps in a collecting handler, which the next servers() call replaces. idle() drains
 * the main looper after each step that posts to it.
 */
package com.elviza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.galtefen.basemoudle.bean.ShuiYinUrl;
import com.galtefen.basemoudle.util.SPUtil;
import com.luck.picture.lib.PictureBaseActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** Test support: the loopback stand-in servers, with the app's address settings pointed at them. */
public class TestApp {
    /**
     * The temp directory handed to StubServer; every servers() call reassigns it, so it refers
     * only to the latest run.
     */
    public static File dataDir;
    /**
     * Counter for media ids. It is static and never reset, so ids keep rising across calls in one
     * JVM and each content address is distinct.
     */
    private static long picked;
    /**
     * Captured once, when the class loads and before any uncaught() call, so that servers() can
     * restore the handler that was in place then.
     */
    private static final Thread.UncaughtExceptionHandler HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    public static String servers() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(HANDLER);
        dataDir = Files.createTempDirectory("stub").toFile();
        StubServer.start(dataDir);
        String base = StubServer.base();
        // Each key points one app endpoint at the server: two keys get full paths, and the two WX
        // keys get the bare base address.
        SPUtil.put("URL_HEI_LIST", base + "/qsy_domain_reject");
        SPUtil.put("URL_JIAOCHENG", base + "/vap/course/getAllCourseOfClassificationAndPageAPI");
        SPUtil.put("URL_WX_API", base);
        SPUtil.put("URL_WX_PAY", base);
        ShuiYinUrl url = new ShuiYinUrl();
        url.FirstUrl = base + "/parse";
        // The save goes through the Bmob library with an empty callback, and the idle() below lets
        // work posted to the main looper run before returning.
        url.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
            }
        });
        idle();
        // The base address is returned so that callers can build file and parser URLs from it.
        return base;
    }

    /**
     * Picks the files in the PictureSelector gallery that the app just started, as Android 10+ hands them
     * (content addresses), through the library's own result handling; returns when the gallery has closed.
     */
    public static void pick(String... paths) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The gallery is built from the intent the app started last, so the caller must already
        // have opened PictureSelector; only create() runs.
        PictureSelectorActivity gallery = Robolectric.buildActivity(PictureSelectorActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get();
        List<LocalMedia> result = new ArrayList<>();
        for (String path : paths) {
            LocalMedia media = new LocalMedia();
            media.setId(++picked);
            media.setPath("content://media/external/file/" + media.getId());
            // The MIME type is guessed from the name's extension, for example image/png for w.png.
            media.setMimeType(URLConnection.guessContentTypeFromName(path));
            // Registers the file's bytes under the content address, so the app reading that Uri
            // through its ContentResolver gets the local file.
            shadowOf(app.getContentResolver()).registerInputStream(Uri.parse(media.getPath()), new FileInputStream(path));
            result.add(media);
        }
        // Invokes PictureBaseActivity's onResult by reflection, so the app receives the list
        // through the library's own result path.
        ReflectionHelpers.callInstanceMethod(PictureBaseActivity.class, gallery, "onResult",
                ReflectionHelpers.ClassParameter.from(List.class, result));
        // Polls up to 500 times at 10 ms, about 5 s of wall time, for the gallery to finish; if it
        // never does, the method returns without an error.
        for (int i = 0; i < 500 && !gallery.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Collects what background threads throw uncaught (on a device the app closes); the next servers() undoes it. */
    public static List<Throwable> uncaught() {
        // A copy-on-write list, because background threads add to it while the test thread reads
        // it.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Replaces the JVM-wide default handler; it stays in place until the next servers() call
        // restores HANDLER.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        return thrown;
    }

    public static void idle() {
        // Runs only the tasks already due on the main looper; it does not advance the looper
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
