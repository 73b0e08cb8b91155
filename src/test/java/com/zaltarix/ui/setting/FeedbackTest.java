/*
 * Fills in and submits the feedback form opened from the settings screen, then reads what the
 * server printed to check the request. Setup redirects System.out into a buffer before the server
 * starts, routes RxJava IO work onto the calling thread, and points the image folder at a
 * temporary one. Photos are picked by handing the form's image dialog a gallery result directly.
 * Teardown restores the scheduler hooks and the real System.out.
 */
package com.zaltarix.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zaltarix.R;
import com.zaltarix.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import altitude.config.AppConfig;
import app.dialog.ImagePickerDialog;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.server.StandInServer;

/** The feedback form against the stand-in server; requests run in line, answers come on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    /**
     * Keeps the real standard output so that teardown can put it back.
     */
    private final PrintStream out = System.out;
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

    @Before
    public void start() throws Exception {
        // Autoflush means each line the server prints is in the buffer as soon as it is written.
        System.setOut(new PrintStream(serverLog, true));
        server = StandInServers.start(null);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The trailing slash matters because file names are appended straight onto this path.
        AppConfig.imageDir = folder.newFolder("image").getAbsolutePath() + "/";
    }

    @After
    public void stop() {
        RxJavaPlugins.reset();
        StandInServers.stop(server);
        System.setOut(out);
    }

    /**
     * Reaches the form by its settings row and builds FeedbackActivity from the intent the click
     * started.
     */
    private FeedbackActivity openFeedback() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_setting_feedback).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
    }

    /** Picks a photo from the gallery through the form's image dialog. */
    private void pickPhoto(FeedbackActivity feedback, String name) throws Exception {
        feedback.findViewById(R.id.iv_feedback_add_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImagePickerDialog dialog = (ImagePickerDialog) feedback.getSupportFragmentManager().findFragmentByTag("ChooseImageDialog");
        // Writes an 8 by 8 PNG, small but decodable, then returns it to the dialog as a successful
        // result carrying the file's URI.
        File photo = folder.newFile(name);
        try (FileOutputStream stream = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        dialog.onActivityResult(1101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedbackWithPhotosReachesServer() throws Exception {
        FeedbackActivity feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("The map stays grey");
        ((EditText) feedback.findViewById(R.id.et_feedback_mail)).setText("rider@example.org");
        pickPhoto(feedback, "first.png");
        pickPhoto(feedback, "second.png");
        // The preview is visible once a photo has been picked.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.iv_feedback_preview).getVisibility());

        feedback.findViewById(R.id.ftv_feedback_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // On success the form shows the success toast and finishes itself.
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        String log = serverLog.toString();
        // The server's log holds the submitted JSON, so the fields are checked as text. The
        // content check leaves off the closing quote.
        assertTrue(log, log.contains("\"email\":\"rider@example.org\""));
        assertTrue(log, log.contains("\"content\":\"The map stays grey"));
        // the second photo took the first one's place: one upload, and its address in the feedback
        assertTrue(log, log.contains("\"photourl\":\"" + server.baseUrl() + "files/up/1_"));
        assertFalse(log, log.contains("files/up/2_"));
    }

    @Test
    public void submitNeedsContactText() {
        FeedbackActivity feedback = openFeedback();
        // Content alone keeps submit disabled. Typing contact text enables it, and clearing that
        // text disables it again.
        View submit = feedback.findViewById(R.id.ftv_feedback_submit);
        EditText contact = feedback.findViewById(R.id.et_feedback_mail);
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("Text alone");
        assertFalse(submit.isEnabled());
        contact.setText("rider@example.org");
        assertTrue(submit.isEnabled());
        contact.setText("");
        assertFalse(submit.isEnabled());
    }

    /** A gallery file that cannot be decoded is left alone: the next pick must not delete the rider's own file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes real bytes, so a file that is no image gives no bitmap
    public void undecodableGalleryFileSurvivesTheNextPick() throws Exception {
        FeedbackActivity feedback = openFeedback();
        feedback.findViewById(R.id.iv_feedback_add_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImagePickerDialog dialog = (ImagePickerDialog) feedback.getSupportFragmentManager().findFragmentByTag("ChooseImageDialog");
        // A file whose bytes are plain text, so decoding gives no bitmap.
        File broken = folder.newFile("broken.jpg");
        try (FileOutputStream stream = new FileOutputStream(broken)) {
            stream.write("not an image".getBytes());
        }
        dialog.onActivityResult(1101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        shadowOf(Looper.getMainLooper()).idle();
        pickPhoto(feedback, "second.png");
        // The broken file is still there after a valid photo is picked, and that photo shows in
        // the preview.
        assertTrue(broken.exists());
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.iv_feedback_preview).getVisibility());
    }
}
