package com.app.coffindancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.app.coffindancer.ui.VideoEditorActivity;
import com.app.coffindancer.ui.menu.MenuActivity;
import com.app.coffindancer.util.GeneralUtil;
import com.google.android.gms.ads.AdView;

import mediabucket.MediaBucketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION};

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startLoopsTheBackgroundVideoShowsTheBannerAndFetchesTheList() throws Exception {
        MediaBucketServer server = MediaBucketServer.start(new File("stubs/mediabucket/clips"), 4);
        System.setProperty("video_list_url", server.listUrl());
        try {
            MainActivity activity = start();
            VideoView video = activity.findViewById(R.id.main_video_player);
            assertEquals("android.resource://com.app.coffindancer/" + R.raw.background_video, shadowOf(video).getVideoURIString());
            assertTrue(video.isPlaying());
            assertTrue(activity.findViewById(R.id.main_ad_banner) instanceof AdView);
            Wait.until(() -> GeneralUtil.Companion.getVersionJsonFile(activity) == 4);
        } finally {
            server.stop();
            System.clearProperty("video_list_url");
        }
    }

    @Test
    public void chooseAsksForStorageThenPicksAnMp4AndOpensTheEditorWithACopy() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.main_choose_button).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.onRequestPermissionsResult(1, STORAGE, new int[]{0, 0});
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent getContent = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/mp4", pick.getType());
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());

        Uri picked = Uri.parse("content://media/external/video/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(3, Files.readAllBytes(new File(editor.getStringExtra("filePath")).toPath()).length);
    }

    @Test
    public void deniedStorageShowsADialogThatLeadsToSettings() {
        MainActivity activity = start();
        activity.findViewById(R.id.main_choose_button).performClick();
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{-1, -1});
        shadowOf(activity).clearNextStartedActivities();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.APPLICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void pickResultsWithoutDataOrWithAnotherCodeOpenNoEditor() {
        MainActivity activity = start();
        activity.onActivityResult(10, Activity.RESULT_CANCELED, null);
        assertNull(ShadowDialog.getLatestDialog());
        activity.onActivityResult(10, 5, null);
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        activity.onActivityResult(10, Activity.RESULT_OK, new Intent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recordChecksCameraAndStorageThenCaptures() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        MainActivity activity = start();
        activity.findViewById(R.id.main_camera_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutACameraTheRecordButtonIsHidden() {
        assertEquals(4, start().findViewById(R.id.main_camera_button).getVisibility());
    }

    @Test
    public void menuButtonOpensTheMenu() {
        MainActivity activity = start();
        activity.findViewById(R.id.menu_button).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
