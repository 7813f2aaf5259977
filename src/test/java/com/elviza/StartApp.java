/*
 * Drives a cold start of the app under Robolectric with native graphics. It brings up the loopback
 * servers, launches whichever activity the package's launcher intent names, accepts the first
 * dialog and lets looper time pass until MainActivity is started. It then sets up MainActivity,
 * prints every visible text through collect() and draws the decor view into a PNG under target.
 * The order matters: the servers must be up before the launch, and the next-started intent exists
 * only after the idle.
 */
package com.elviza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviza.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's start under Robolectric: launcher activity, first-start consent, splash ad, MainActivity; prints and draws it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Runs first so that the address settings the app reads already point at the loopback
        // servers.
        TestApp.servers();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elviza");
        // The class is resolved from the manifest's launch intent, so the test follows whatever
        // entry screen the app declares; setup() runs create through resume.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Ten seconds of looper time lets the launcher screen's delayed hand-off fire, because the
        // paused looper clock moves only through calls like this.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = main.getWindow().getDecorView().getRootView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("MainActivity shows:" + texts);
        // The bitmap takes the root view's laid-out size, so the PNG matches the screen as
        // Robolectric measured it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("user.dir"), "target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and each kept text is wrapped in brackets, for example " [A]
        // [B]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
