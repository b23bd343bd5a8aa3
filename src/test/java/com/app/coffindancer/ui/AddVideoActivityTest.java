/*
 * Drives AddVideoActivity under Robolectric. The activity lists five bundled end clips, then any
 * downloaded clips whose paths are stored in preferences, and it returns the picked clip through
 * the result intent. On start it opens a popup that offers to download more clips from a list URL
 * taken from a system property, or to remove the watermark through a rewarded ad. Downloads run
 * against a local stub server and are awaited with Wait.until. Ad outcomes are steered with
 * AdRequest.fillNextLoad, and connectivity and storage are set through Robolectric shadows.
 */
package com.app.coffindancer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.coffindancer.R;
import com.app.coffindancer.Wait;
import com.app.coffindancer.util.SharedPreferencesManager;
import com.google.android.gms.ads.AdRequest;

import mediabucket.MediaBucketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AddVideoActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The extra decides whether rows offer a crop control. setup() drives the activity through
     * create, start and resume, so its popup and list exist before the test reads them.
     */
    private AddVideoActivity start(boolean videoCanBeCropped) {
        Intent intent = new Intent(app, AddVideoActivity.class).putExtra("videoCanBeCropped", videoCanBeCropped);
        return Robolectric.buildActivity(AddVideoActivity.class, intent).setup().get();
    }

    /**
     * Idles the main looper after the click so that work the click posts, such as showing a
     * dialog, has run before the test checks state.
     */
    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Builds the row view straight from the adapter, so a row can be checked and clicked without
     * the list laying it out.
     */
    private View row(AddVideoActivity activity, int position) {
        ListView list = activity.findViewById(R.id.add_video_listview);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsBundledThenDownloadedClipsAndReturnsThePick() throws Exception {
        // createTempFile puts random characters between the prefix and the suffix, so the name
        // starts with success_dance.mp4 and ends in mp4 with no dot before it.
        File kept = File.createTempFile("success_dance.mp4", "mp4");
        // A duration of 2500 ms, which the activity shows as 2.5 s and returns as 2.5.
        ShadowMediaMetadataRetriever.addMetadata(kept.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        // Like the fetcher's output, the stored list starts with a comma. /gone.mp4 does not
        // exist, so the kept file is the only downloaded clip that is listed.
        SharedPreferencesManager.Companion.save(app, "cached_videos", "," + kept.getPath() + ",/gone.mp4");
        AddVideoActivity activity = start(false);
        // The download popup opens on start and is closed here before the list is checked.
        activity.popupDialog.findViewById(R.id.download_close_button).performClick();

        // The five bundled clips take indices 0 to 4, and the kept file takes index 5.
        assertEquals(6, activity.getVideoList().size());
        assertEquals(R.raw.cd_end_classic8_720, activity.getVideoList().get(4).getRawIdRes());
        assertEquals(2.5, activity.getVideoList().get(5).getDuration(), 0);
        assertTrue(((TextView) row(activity, 5).findViewById(R.id.add_video_item_text)).getText().toString().endsWith("2.5 s"));
        // With videoCanBeCropped false, the crop control on a row is hidden.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.add_video_item_crop).getVisibility());
        row(activity, 5).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(kept.getPath(), result.getStringExtra("path"));
        // A downloaded clip has no raw resource, so rawIdRes is -1. The option is fit because the
        // row itself was tapped and not its crop control.
        assertEquals(-1, result.getIntExtra("rawIdRes", 0));
        assertEquals(2.5, result.getDoubleExtra("videoDuration", 0), 0);
        assertEquals("fit", result.getStringExtra("option"));
    }

    @Test
    public void withoutExternalStorageTheListStillOpens() {
        // Reports external storage as unknown and registers block counts for the files dir, so a
        // space query on that dir has values to read.
        ShadowEnvironment.setExternalStorageState("unknown");
        ShadowStatFs.registerStats(app.getFilesDir(), 100, 10, 10);
        AddVideoActivity activity = start(false);
        // Calls the download callback directly, which builds the list when no clips have been
        // downloaded.
        activity.onDownloadFinished();
        assertEquals(5, activity.getVideoList().size());
    }

    @Test
    public void aVideoThatCanBeCroppedIsPickedWithTheTappedOption() {
        AddVideoActivity activity = start(true);
        activity.onDownloadFinished();
        // Tapping the crop control on row 0 picks the first bundled clip with the crop option.
        row(activity, 0).findViewById(R.id.add_video_item_crop).performClick();
        assertEquals("crop", shadowOf(activity).getResultIntent().getStringExtra("option"));
        assertEquals(R.raw.cd_end_classic_720, shadowOf(activity).getResultIntent().getIntExtra("rawIdRes", 0));
    }

    @Test
    public void downloadFetchesEveryClipWithProgressAndRebuildsTheList() throws Exception {
        // The stub server reports version 2, which the activity stores once the download is done.
        MediaBucketServer server = MediaBucketServer.start(new File("stubs/mediabucket/clips"), 2);
        System.setProperty("video_list_url", server.listUrl());
        try {
            AddVideoActivity activity = start(false);
            assertTrue(activity.popupDialog.isShowing());
            activity.popupDialog.findViewById(R.id.download_button).performClick();
            // The overlay is visible while the download runs.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.add_video_overlay).getVisibility());
            // Two downloaded clips plus the five bundled ones make seven.
            Wait.until(() -> activity.getVideoList().size() == 7);
            TextView progress = activity.findViewById(R.id.download_loading_message);
            // The progress label last showed clip 2 of 2 and is hidden when the download ends.
            assertTrue(progress.getText().toString().endsWith("2/2"));
            assertEquals(View.GONE, progress.getVisibility());
            assertEquals(2, SharedPreferencesManager.Companion.loadInt(app, "version_json_file"));

            // With version 2 stored, a new activity opens without showing the popup.
            assertFalse(start(false).popupDialog.isShowing());
        } finally {
            server.stop();
            System.clearProperty("video_list_url");
        }
    }

    @Test
    public void offlineTheAlertTriesAgainOrCancels() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AddVideoActivity activity = start(false);
        activity.popupDialog.findViewById(R.id.download_button).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_dialog_message_need_internet), latestDialogMessage());

        // The positive button tries again, finds no network again and shows a new alert instead of
        // reusing the old one.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != alert && again.isShowing());

        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        // After the cancel, the list still holds only the five bundled clips.
        assertEquals(5, activity.getVideoList().size());

        // The reward button reopens the popup, and its download button is usable again.
        click(activity, R.id.add_video_reward_button);
        assertTrue(activity.popupDialog.isShowing());
        assertTrue(activity.downloadButton.isShown() && activity.downloadButton.isEnabled());
    }

    @Test
    public void removeWatermarkWithNoFillStoresFalseAndShowsTheNoFillMessage() {
        AddVideoActivity activity = start(false);
        activity.popupDialog.findViewById(R.id.remove_watermark_button).performClick();
        // No filled load was queued, so the rewarded ad fails to load. Idling for three seconds
        // lets the timed ad callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The default is true, so a false result shows that false was actually stored.
        assertFalse(SharedPreferencesManager.Companion.loadBoolean(app, "removeWatermark", true));
        assertEquals(app.getString(R.string.alert_dialog_message_loading_ads_no_fill), latestDialogMessage());
    }

    @Test
    public void anEarnedRewardFromTheRewardButtonRemovesTheWatermark() {
        AddVideoActivity activity = start(false);
        activity.popupDialog.dismiss();
        // Queues a fill so the next ad load succeeds and its reward is granted.
        AdRequest.fillNextLoad();
        click(activity, R.id.add_video_reward_button);
        assertTrue(activity.popupDialog.isShowing());
        // The stored time cannot be earlier than this, which shows it was taken when the reward
        // came in.
        long before = System.currentTimeMillis();
        activity.popupDialog.findViewById(R.id.remove_watermark_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesManager.Companion.loadBoolean(app, "removeWatermark", false));
        assertTrue(Long.parseLong(SharedPreferencesManager.Companion.loadString(app, "removeWatermarkMillis")) >= before);
    }
}
