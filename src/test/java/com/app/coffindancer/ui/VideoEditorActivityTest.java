/*
 * Drives VideoEditorActivity under Robolectric, from opening a video through trimming, adding an
 * end clip, rendering with FFmpeg, share mode and going back. Video size comes from
 * ShadowMediaMetadataRetriever, and duration comes from a shadowed MediaPlayer whose prepared
 * callback the test fires itself. Render tests make a real input clip with the ffmpeg command line
 * and measure the output with ffprobe, so both tools must be on the PATH. Rendering runs off the
 * main thread and is awaited with Wait.until. AdRequest.fillNextLoad and looper idling decide when
 * interstitial and rewarded ads show relative to the render.
 */
package com.app.coffindancer.ui;

import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static android.view.MotionEvent.*;
import static android.view.View.*;
import static androidx.appcompat.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.app.coffindancer.R;
import com.app.coffindancer.Wait;
import com.app.coffindancer.ffmpeg.FFMPEGManager;
import com.app.coffindancer.util.SharedPreferencesManager;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the editor on path, whose size is width x 480 (unreadable for width 0). */
    private VideoEditorActivity open(String path, int width) {
        // A width of 0 registers no metadata, so the retriever finds no size for the path.
        if (width > 0) {
            ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "" + width);
            ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "480");
        }
        // Both permissions are granted before the activity is built, because without them the
        // editor finishes during setup.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        Intent intent = new Intent(app, VideoEditorActivity.class).putExtra("filePath", path);
        return Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
    }

    /** Opens a 640x480 video and prepares its player with a duration of ms. */
    private VideoEditorActivity prepared(String path, int ms) throws Exception {
        return prepare(open(path, 640), path, ms);
    }

    private static VideoEditorActivity prepare(VideoEditorActivity a, String path, int ms) throws Exception {
        // MediaInfo(ms, 0) gives the shadow player a duration of ms with no preparation delay, so
        // prepare() completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(path);
        mp.prepare();
        // Passes the prepared player to the activity's own listener, which reads the duration into
        // the seekbar, the time labels and the trimmer.
        shadowOf((VideoView) a.findViewById(R.id.video_player)).getOnPreparedListener().onPrepared(mp);
        return a;
    }

    /** Adds the bundled classic end clip, as AddVideoActivity answers, which starts the render. */
    private static void render(VideoEditorActivity a) {
        // The click records the started intent, which receiveResult needs in order to match the
        // result to its request.
        a.findViewById(R.id.editor_video_add_button).performClick();
        int raw = R.raw.cd_end_classic_720;
        Intent data = new Intent().putExtra("path", "android.resource://com.app.coffindancer/" + raw)
                .putExtra("rawIdRes", raw).putExtra("videoDuration", 2.0).putExtra("option", "fit");
        // rawIdRes carries the real resource id, unlike the -1 that comes back for downloaded
        // clips.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, data);
    }

    private static String text(Object o, int id) {
        // Accepts an activity or a dialog, since both look views up by id.
        View v = o instanceof Activity ? ((Activity) o).findViewById(id) : ((Dialog) o).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Checks the latest dialog is showing with that title and message, then closes it. */
    private void dialog(int title, int message) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The title view id comes from appcompat because the dialogs are appcompat AlertDialogs.
        assertEquals(app.getString(title), text(d, androidx.appcompat.R.id.alertTitle));
        // A message of 0 skips the message check, for dialogs whose text the caller does not
        // compare.
        if (message != 0) assertEquals(app.getString(message), text(d, android.R.id.message));
        d.dismiss();
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work the button posts, such as showing a new dialog or starting an
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x) {
        // Builds a MotionEvent at x with y 1, no meta state, and down and event times of 0.
        v.dispatchTouchEvent(obtain(0, 0, action, x, 1, 0));
    }

    private static String run(String... command) throws Exception {
        // Merges stderr into stdout, so a nonzero exit fails with the tool's whole output as the
        // message.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads all output before waitFor, so a full pipe cannot stall the process while the test
        // waits.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out.trim();
    }

    /** A 3 s 640x480 video with sound. */
    private static String input() throws Exception {
        // A new temp directory for each call keeps the inputs of different tests apart.
        String in = Files.createTempDirectory("editor").resolve("in.mp4").toString();
        // Encodes a lavfi test pattern and sine tone, cut to 3 s, as H.264 and AAC; ultrafast
        // keeps the encode short.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=25", "-f", "lavfi", "-i", "sine",
                "-t", "3", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac", in);
        return in;
    }

    // 11. Opening a video

    @Test
    public void openingPlaysTheVideoAndPreparingSetsTheTimesAndTheTrimmer() throws Exception {
        VideoEditorActivity a = prepared("/sdcard/v.mp4", 3000);
        VideoView video = a.findViewById(R.id.video_player);
        assertEquals("/sdcard/v.mp4", shadowOf(video).getVideoPath());
        // A 640x480 video is 4:3, so the player's layout keeps that ratio to within 0.01.
        assertEquals(4 / 3f, video.getLayoutParams().width / (float) video.getLayoutParams().height, 0.01);
        assertTrue(video.isPlaying());
        // The seekbar counts milliseconds, so its max equals the 3000 ms duration.
        assertEquals(3000, ((SeekBar) a.findViewById(R.id.seekbar)).getMax());
        assertEquals("00:03", text(a, R.id.total_time));
        assertEquals("Duration: 00:03", text(a, R.id.video_duration));
        assertTrue(a.findViewById(R.id.editor_video_add_button).isEnabled());
    }

    @Test
    public void noPathOrAnUnreadableSizeShowsTheGeneralError() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        // Built without an intent, so there is no filePath extra.
        Robolectric.buildActivity(VideoEditorActivity.class).setup();
        dialog(R.string.alert_dialog_title_general_error, R.string.alert_dialog_message_general_error);
        // With permissions granted but no registered size, the general error dialog opens, and its
        // message is not checked.
        open("/sdcard/unreadable.mp4", 0);
        dialog(R.string.alert_dialog_title_general_error, 0);
    }

    @Test
    public void withoutStoragePermissionTheEditorFinishes() {
        // No permissions are granted in this test, so the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(VideoEditorActivity.class).setup().get().isFinishing());
    }

    @Test
    public void draggingTheTrimmerEndMovesTheRangeButKeepsOneSecond() throws Exception {
        VideoEditorActivity a = prepared("/sdcard/v.mp4", 3000);
        View window = a.findViewById(R.id.slidingWindowView);
        // setup() lays the view out, so it has a width for the touch positions.
        int width = window.getWidth();
        assertTrue(width > 0);
        // Pressing at the right edge grabs the end of the range. Dragging it to 0 would leave an
        // empty range, but the range stops at one second.
        touch(window, ACTION_DOWN, width);
        touch(window, ACTION_MOVE, 0);
        assertEquals("Duration: 00:01", text(a, R.id.video_duration));
        touch(window, ACTION_UP, 0);
        SeekBar seekbar = a.findViewById(R.id.seekbar);
        // A seek past the trimmed end is held at the 1000 ms end of the range.
        seekbar.setProgress(3000);
        assertEquals(1000, seekbar.getProgress());
    }

    // 12. Adding the end video

    @Test
    public void addChecksTheLengthLimitsWithAudioThenStartsAddVideo() throws Exception {
        // A 76 s video is refused with intro videos on, is refused again without them while audio
        // is on, and is let through once audio is off.
        VideoEditorActivity a = prepared("/sdcard/v.mp4", 76000);
        View add = a.findViewById(R.id.editor_video_add_button);
        add.performClick();
        dialog(R.string.alert_dialog_title_video_length, R.string.alert_dialog_message_video_length_intro);
        ((CheckBox) a.findViewById(R.id.intro_videos_checkbox)).setChecked(false);
        add.performClick();
        dialog(R.string.alert_dialog_title_video_length, R.string.alert_dialog_message_video_length_no_intro);
        // No activity was started while the length was refused.
        assertNull(shadowOf(a).getNextStartedActivity());
        ((CheckBox) a.findViewById(R.id.audio_checkbox)).setChecked(false);
        add.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(AddVideoActivity.class.getName(), started.getComponent().getClassName());
        // The 640x480 input is flagged as croppable for the end clip screen.
        assertTrue(started.getBooleanExtra("videoCanBeCropped", false));
        // The add button is disabled once the pick screen has started.
        assertFalse(add.isEnabled());
    }

    // 13. Rendering, then 14. share mode and 15. back from it

    @Test
    public void renderingLeadsToShareModeWhereShareResetAndBackWork() throws Exception {
        String in = input();
        VideoEditorActivity a = prepared(in, 3000);
        render(a);
        // The overlay covers the editor while FFmpeg runs.
        assertEquals(VISIBLE, a.findViewById(R.id.editor_overlay_view).getVisibility());
        View share = a.findViewById(R.id.editor_video_share_button);
        Wait.until(() -> share.getVisibility() == VISIBLE);
        // In share mode the player plays the rendered file, so its path is the output.
        String out = shadowOf((VideoView) a.findViewById(R.id.video_player)).getVideoPath();
        assertTrue(new File(out).isFile());
        // 1 s intro + the 3 s range + the 2 s end clip
        assertEquals(6, Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", out)), 0.3);
        // The output is also inserted into the MediaStore video collection.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        // The first inserted row is read back as id 1.
        Uri saved = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1");
        try (InputStream gallery = app.getContentResolver().openInputStream(saved)) {
            // The gallery copy must hold as many bytes as the output file.
            assertEquals(new File(out).length(), gallery.readAllBytes().length);
        }

        share.performClick();
        // Share starts a chooser that wraps an ACTION_SEND carrying the output.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI goes through the app's provider authority and ends in the output file's
        // name.
        assertEquals("com.app.coffindancer.provider", uri.getAuthority());
        assertEquals(new File(out).getName(), uri.getLastPathSegment());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.link_tree)));

        // With a camera feature and permission present, reset asks whether to record a new video
        // or pick one.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        View reset = a.findViewById(R.id.editor_video_reset_button);
        reset.performClick();
        // The negative button picks from the gallery through a chooser around ACTION_PICK, and the
        // positive button starts video capture.
        click(BUTTON_NEGATIVE);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        reset.performClick();
        click(BUTTON_POSITIVE);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(a).getNextStartedActivity().getAction());

        a.onBackPressed();
        // Back in share mode asks with the sharing message, not the editor mode message.
        dialog(R.string.alert_dialog_title_back, R.string.alert_dialog_message_sharing_mode);
    }

    @Test
    public void aFailingCommandDropsTheOutputAndResumingReplaysTheInput() throws Exception {
        // No such file exists, so the FFmpeg command fails.
        VideoEditorActivity a = prepared("/sdcard/missing video.mp4", 3000);
        render(a);
        // getLoadingFfmpeg turns false when the command ends, whether or not it succeeded.
        Wait.until(() -> !a.getLoadingFfmpeg());
        assertEquals(GONE, a.findViewById(R.id.editor_overlay_view).getVisibility());
        assertEquals(GONE, a.findViewById(R.id.editor_video_share_button).getVisibility());
        assertEquals(INVISIBLE, a.findViewById(R.id.editor_video_add_button).getVisibility());
        // A failed render saves nothing to the gallery.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        // Pausing and resuming puts the input video back in the player.
        a.onPause();
        a.onResume();
        assertEquals("/sdcard/missing video.mp4", shadowOf((VideoView) a.findViewById(R.id.video_player)).getVideoPath());
    }

    @Test
    public void withNoRewardedAdAfterTheInterstitialTheDelayedCheckEntersShareMode() throws Exception {
        // Fills the interstitial that shows when rendering starts.
        AdRequest.fillNextLoad();
        VideoEditorActivity a = prepared(input(), 3000);
        render(a);
        // The interstitial shows and closes while FFmpeg runs, and the next one loads, so no load
        // failure marks the ad gone.
        AdRequest.fillNextLoad();
        // One second of idling lets the interstitial show and close on the main looper while
        // FFmpeg runs in the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Wait.until(() -> !a.getLoadingFfmpeg());
        View share = a.findViewById(R.id.editor_video_share_button);
        // Share mode is not entered the moment FFmpeg ends; a check posted later to the main
        // looper enters it.
        assertEquals(GONE, share.getVisibility());
        // Three more seconds run that delayed check, which enters share mode because no rewarded
        // ad was shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(VISIBLE, share.getVisibility());
    }

    @Test
    public void aRenderAfterTheResetInterstitialEntersShareMode() throws Exception {
        String in = input();
        AdRequest.fillNextLoad();
        VideoEditorActivity a = prepared(in, 3000);
        render(a);
        View share = a.findViewById(R.id.editor_video_share_button);
        Wait.until(() -> share.getVisibility() == VISIBLE);
        // The interstitial shows for the reset; the next one is still loading during the next render.
        AdRequest.fillNextLoad();
        a.findViewById(R.id.editor_video_reset_button).performClick();
        // Idling runs the click, which shows the interstitial and then the reset dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_NEGATIVE).performClick();
        // Runs only the next queued task, the one that starts the picker, and leaves the rest of
        // the queue waiting.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The picked video is copied to input_video.mp4 in the files dir, so the size metadata is
        // registered for the copy's path.
        String copy = new File(app.getFilesDir(), "input_video.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(copy, METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(copy, METADATA_KEY_VIDEO_HEIGHT, "480");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(in))));
        // Picking a new video leaves share mode.
        assertEquals(GONE, share.getVisibility());
        // The copy is prepared as the new input and rendered again while the next interstitial is
        // still loading.
        render(prepare(a, copy, 3000));
        Wait.until(() -> share.getVisibility() == VISIBLE);
    }

    @Test
    public void outputSizeIsLandscapeOrPortrait720pCroppableUnlessSameAspect() {
        FFMPEGManager.Companion f = FFMPEGManager.Companion;
        // Landscape maps to 1280x720, portrait to 720x1280 and square to landscape. The third
        // value is 1 unless the input already has the 16:9 shape of 1920x1080, which gives 0.
        assertArrayEquals(new int[]{1280, 720, 1}, f.getWidthHeightToUse(640, 480));
        assertArrayEquals(new int[]{720, 1280, 1}, f.getWidthHeightToUse(480, 640));
        assertArrayEquals(new int[]{1280, 720, 1}, f.getWidthHeightToUse(500, 500));
        assertArrayEquals(new int[]{1280, 720, 0}, f.getWidthHeightToUse(1920, 1080));
        // A zero width gives null, with no size at all.
        assertNull(f.getWidthHeightToUse(0, 480));
    }

    private String command() {
        // Every argument is fixed, so only the removeWatermark preference differs between the two
        // calls below.
        return FFMPEGManager.Companion.getFinalCommand(FirebaseAnalytics.getInstance(app), app, "classic",
                R.raw.cd_end_classic_720, "in.mp4", "out.mp4", true, true, 2, 0, 2, new int[]{1280, 720, 1}, 74.7, 76.7, "fit");
    }

    @Test
    public void theCommandOverlaysTheWatermarkUnlessItWasRemoved() {
        // The watermark is placed 20 pixels in from the bottom right corner, and the overlay's
        // output is mapped as the video stream.
        assertTrue(command().contains("overlay=W-w-20:H-h-20[v]\" -map [v]"));
        // With removeWatermark stored as true, the overlay filter is left out entirely.
        SharedPreferencesManager.Companion.save(app, "removeWatermark", true);
        assertFalse(command().contains("overlay"));
    }

    // 15. Back

    @Test
    public void backAsksForConfirmationAndYesFinishes() {
        // The back dialog needs no prepared player, so the video is only opened.
        VideoEditorActivity a = open("/sdcard/v.mp4", 640);
        a.onBackPressed();
        assertEquals(app.getString(R.string.alert_dialog_message_editor_mode), text(ShadowDialog.getLatestDialog(), android.R.id.message));
        // The positive button confirms leaving, so the activity finishes.
        click(BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }
}
