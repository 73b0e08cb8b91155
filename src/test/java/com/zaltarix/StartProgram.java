/*
 * main chooses the base URL, runs the nested Robolectric class Screens through JUnitCore, prints
 * each failure's trace, stops a server only if it started one, and exits with 0 or 1. Screens.run
 * walks up to five screens: each intent is built into an activity, the main looper is idled, the
 * screen is saved and its texts printed, and the next started activity (or the one the login tap
 * starts) becomes the next intent. Services started along the way are drained and printed after
 * each screen. show renders the decor view into a bitmap and writes it as PNG; printTexts walks
 * visible views depth-first.
 */
package com.zaltarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.server.StandInServer;

/**
 * Starts the program in Robolectric (not a test): boots the app from its manifest, opens the launcher activity and
 * follows the screens it opens (tapping the splash's login button when no screen follows), saving a PNG of each
 * under target/screens/ and printing the texts shown and the services started. The app's base-URL setting (system
 * property api.base.url) points at the given server, else at a stand-in server started here.
 * Run: {@code mvn -q test-compile exec:exec@start [-Dapi.base.url=http://host:port/]}
 */
public class StartProgram {
    public static void main(String[] args) throws Exception {
        StandInServer server = null;
        // The empty default makes an unset and an empty property behave alike; port 0 lets the
        // server take a free port, which baseUrl reports.
        if (System.getProperty("api.base.url", "").isEmpty()) {
            server = StandInServer.start(0, new File("stubs/server/data"));
            System.setProperty("api.base.url", server.baseUrl());
        }
        System.out.println("base URL: " + System.getProperty("api.base.url"));
        // Robolectric builds its Android environment only inside its test runner, so the screens
        // run as a JUnit test rather than directly from main.
        Result result = new JUnitCore().run(Screens.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // A server given on the command line is left running; only one started here is stopped.
        if (server != null) {
            server.stop();
        }
        // Exit status is 0 only when the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screens {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("application " + app.getClass().getName() + (intent == null ? ": no launcher activity in the manifest" : ""));
            // At most five screens, so screens that keep opening one another still end the walk.
            for (int n = 1; intent != null && n <= 5; n++) {
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                // Runs work posted during setup before the screen is captured.
                ShadowLooper.idleMainLooper();
                show(n, activity);
                intent = shadowOf(activity).getNextStartedActivity();
                // Looked up by name, so a screen without login_btn simply yields null and is never
                // tapped.
                View login = activity.findViewById(app.getResources().getIdentifier("login_btn", "id", app.getPackageName()));
                // Taps only when the screen started nothing itself and the button is visible.
                if (intent == null && login != null && login.isShown()) {
                    System.out.println("tap: login button");
                    login.performClick();
                    intent = shadowOf(activity).getNextStartedActivity();
                }
                // Drains the application's queue of started services so each is printed once,
                // after the screen that started it.
                for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                    System.out.println("service started: " + service.getComponent().getClassName());
                }
            }
        }

        private static void show(int n, Activity activity) throws Exception {
            View root = activity.getWindow().getDecorView();
            File file = new File("target/screens/" + n + "-" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            // Uses the laid-out size of the decor view; a screen with width or height 0 would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + n + ": " + activity.getClass().getName() + " -> " + file);
            printTexts(root);
        }

        private static void printTexts(View view) {
            // isShown also checks ancestors, so a hidden subtree is skipped as a whole.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  text: " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
