/*
 * Runs the home screen: it plays a bundled background video on a loop, shows a banner ad, and
 * offers three taps: open the menu, record a video with the camera, or pick an mp4 from storage.
 * The record and pick taps first check permissions. The action field records which tap started the
 * flow, so onRequestPermissionsResult can resume it once access is granted. Picker and camera
 * results come back to onActivityResult by request code, and a successful Uri becomes a file path
 * for VideoEditorActivity. Buttons are disabled when tapped and re-enabled in onResume, the ad
 * view follows the pause, resume and destroy lifecycle, and analytics events are all logged under
 * the name "MainActivity".
 */
package com.app.coffindancer;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.app.coffindancer.ads.AdManager;
import com.app.coffindancer.network.NetworkUtil;
import com.app.coffindancer.ui.VideoEditorActivity;
import com.app.coffindancer.ui.menu.MenuActivity;
import com.app.coffindancer.util.GeneralUtil;
import com.app.coffindancer.util.PathManager;
import com.app.coffindancer.util.ViewExtensionsKt;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import d.c.b.b.e.a.bl;
import d.c.b.b.e.a.db;
import d.c.b.b.e.a.e0;
import d.c.b.b.e.a.f0;
import d.c.b.b.e.a.fk2;
import d.c.b.b.e.a.jb;
import d.c.b.b.e.a.jl2;
import d.c.b.b.e.a.nm2;
import d.c.b.b.e.a.pm2;
import d.c.b.b.e.a.q;
import d.c.b.b.e.a.qm2;
import d.c.b.b.e.a.sm2;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class MainActivity extends AppCompatActivity {
    private AppCompatImageButton menuButton;
    private AppCompatButton cameraButton;
    private AppCompatButton chooseButton;
    private VideoView videoPlayerView;
    private FirebaseAnalytics firebaseAnalytics;
    private AdView adView;
    /**
     * Holds "camera" or "file" for the flow started by the last tap, so onRequestPermissionsResult
     * knows what to resume; the empty start value matches neither, so a permission result before
     * any tap starts nothing.
     */
    private String action = "";
    /**
     * Request code passed to the permission checks; onRequestPermissionsResult acts only on
     * results that carry this value.
     */
    private final int REQUEST_PERMISSION = 1;
    /**
     * Request codes for the picker and camera activities; onActivityResult uses them to tell the
     * two results apart and ignores every other code, such as the 0 the settings dialog uses.
     */
    private final int PICK_VIDEO_CODE = 10;
    private final int VIDEO_CAPTURE_CODE = 11;

    /**
     * Wires the screen once: analytics, the ads setup, the banner, the looping video and the three
     * buttons, then a JSON download that runs only when hasInternetConnection returns true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The local variable shadows the field of the same name; checkNotNullExpressionValue
        // throws at once if getInstance returned null, so the field is never assigned null here.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Intrinsics.checkNotNullExpressionValue(firebaseAnalytics, "FirebaseAnalytics.getInstance(this)");
        this.firebaseAnalytics = firebaseAnalytics;

        // The listener body is empty; it is only handed to the setup block below, so the block's
        // listener branches have something to queue or call.
        OnInitializationCompleteListener initializationListener = new OnInitializationCompleteListener() {
            @Override
            public final void onInitializationComplete(InitializationStatus initializationStatus) {}
        };

        // Mobile Ads SDK initialization
        nm2 adsSettings = nm2.e();
        // Three cases under the lock: if d_4 is already set, the listener is only queued in a_4;
        // else if e is set, the listener is called at once with a(); otherwise d_4 is set first,
        // so any later call takes the first branch, and the setup steps run.
        synchronized (adsSettings.b) {
            if (adsSettings.d_4) {
                if (initializationListener != null) {
                    nm2.e().a_4.add(initializationListener);
                }
            } else if (adsSettings.e) {
                if (initializationListener != null) {
                    initializationListener.onInitializationComplete(adsSettings.a());
                }
            } else {
                adsSettings.d_4 = true;
                if (initializationListener != null) {
                    nm2.e().a_4.add(initializationListener);
                }
                // A RemoteException from any setup call is caught and logged while d_4 stays set,
                // so a later call would only queue its listener.
                try {
                    if (db.b == null) {
                        db.b = new db();
                    }
                    db.b.a(this, null);
                    adsSettings.d(this);
                    if (initializationListener != null) {
                        adsSettings.c_4.m1(adsSettings.new a(null));
                    }
                    adsSettings.c_4.o4(new jb());
                    adsSettings.c_4.y0();
                    jl2 adsService = adsSettings.c_4;
                    qm2 initRunnable = new qm2(adsSettings, this);
                    adsService.p6(null, new d.c.b.b.c.b_2<>(initRunnable));
                    Objects.requireNonNull(adsSettings.g);
                    Objects.requireNonNull(adsSettings.g);
                    e0.a(this);
                    q<Boolean> flag = e0.G2;
                    // When the flag read through fk2 is false and b() does not end in "0", h is
                    // replaced and the listener is posted to bl.b instead of being called inline.
                    if (!fk2.j.f.a(flag).booleanValue() && !adsSettings.b().endsWith("0")) {
                        f0.Y1("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        adsSettings.h = new sm2(adsSettings);
                        if (initializationListener != null) {
                            bl.b.post(new pm2(adsSettings, initializationListener));
                        }
                    }
                } catch (RemoteException e) {
                    f0.K1("MobileAdsSettingManager initialization failed", e);
                }
            }
        }

        // From here each view is looked up, null-checked and stored in its field before use; every
        // throwUninitializedPropertyAccessException call throws, so the throw null after it is
        // never reached.
        View findViewById = findViewById(R.id.main_ad_banner);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.main_ad_banner)");
        adView = (AdView) findViewById;
        AdManager.Companion companion = AdManager.Companion;
        AdView adView = this.adView;
        if (adView != null) {
            companion.initBannerAds(this, adView);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("adView");
            throw null;
        }

        View findViewById2 = findViewById(R.id.main_video_player);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.main_video_player)");
        this.videoPlayerView = (VideoView) findViewById2;
        VideoView videoView = this.videoPlayerView;
        if (videoView != null) {
            // Starting again on completion makes the background video loop without end.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public final void onCompletion(MediaPlayer mediaPlayer) {
                    videoPlayerView.start();
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("videoPlayerView");
            throw null;
        }

        View findViewById3 = findViewById(R.id.menu_button);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(R.id.menu_button)");
        menuButton = (AppCompatImageButton) findViewById3;
        AppCompatImageButton appCompatImageButton = this.menuButton;
        if (appCompatImageButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("menuButton");
            throw null;
        }
        // Disabling the button before MenuActivity starts keeps a second tap from launching it
        // twice, and onResume makes it clickable again. Playback is stopped here, and onResume
        // loads the video again.
        appCompatImageButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                menuButton.setClickable(false);
                videoPlayerView.stopPlayback();
                Intent intent = new Intent(MainActivity.this, MenuActivity.class);
                startActivity(intent);
            }
        });
        View findViewById4 = findViewById(R.id.main_camera_button);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(R.id.main_camera_button)");
        this.cameraButton = (AppCompatButton) findViewById4;
        AppCompatButton appCompatButton = this.cameraButton;
        if (appCompatButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraButton");
            throw null;
        }
        // Because of &&, the storage check runs only when the camera check passes. If either check
        // returns false, nothing starts here; the recording can then start from
        // onRequestPermissionsResult, which filters on the same REQUEST_PERMISSION and reads
        // action.
        appCompatButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("button", "camera");
                firebaseAnalytics.logEvent("MainActivity", bundle);
                cameraButton.setClickable(false);
                action = "camera";
                if (GeneralUtil.Companion.hasCameraPermission(MainActivity.this, REQUEST_PERMISSION)
                        && GeneralUtil.Companion.hasStoragePermissions(MainActivity.this,
                        REQUEST_PERMISSION)) {
                    startVideoRecording();
                }
            }
        });
        // INVISIBLE hides the camera button but keeps its space in the layout, so the other views
        // do not shift on devices without any camera.
        if (!hasCamera()) {
            Button button = cameraButton;
            if (button != null) {
                button.setVisibility(View.INVISIBLE);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("cameraButton");
                throw null;
            }
        }

        View findViewById5 = findViewById(R.id.main_choose_button);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(R.id.main_choose_button)");
        this.chooseButton = (AppCompatButton) findViewById5;
        AppCompatButton appCompatButton2 = this.chooseButton;
        if (appCompatButton2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chooseButton");
            throw null;
        }
        // Follows the camera button's pattern with only the storage check; action "file" lets
        // onRequestPermissionsResult open the picker once storage access is granted.
        appCompatButton2.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("button", "chooseFile");
                firebaseAnalytics.logEvent("MainActivity", bundle);
                chooseButton.setClickable(false);
                action = "file";
                if (GeneralUtil.Companion.hasStoragePermissions(MainActivity.this,
                        REQUEST_PERMISSION)) {
                    pickFileFromStorage();
                }
            }
        });
        // The download runs only when a connection is reported; otherwise onCreate ends without
        // it.
        NetworkUtil.Companion companion2 = NetworkUtil.Companion;
        if (companion2.hasInternetConnection(this)) {
            companion2.downloadJsonFile(this, false, null);
        }
    }

    private final boolean hasCamera() {
        return getPackageManager().hasSystemFeature("android.hardware.camera.any");
    }

    /**
     * Builds a chooser around a PICK intent on the media store URI and adds a GET_CONTENT intent
     * as an initial intent, so both kinds of source are offered. Both filter to video/mp4, and the
     * choice returns under PICK_VIDEO_CODE.
     */
    private final void pickFileFromStorage() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("video/mp4");
        Intent intent2 = new Intent("android.intent.action.PICK",
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent2.setType("video/mp4");
        String string = getString(R.string.choose_video);
        Intent createChooser = Intent.createChooser(intent2, string);
        createChooser.putExtra("android.intent.extra.INITIAL_INTENTS",
                new Intent[]{intent});
        startActivityForResult(createChooser, PICK_VIDEO_CODE);
    }

    /**
     * The camera app's result comes back to onActivityResult under VIDEO_CAPTURE_CODE.
     */
    private final void startVideoRecording() {
        startActivityForResult(new Intent("android.media.action.VIDEO_CAPTURE"),
                VIDEO_CAPTURE_CODE);
    }

    /**
     * Maps the result code to "ok", "cancel" or "other" and logs it with the operation name. For
     * example, a cancelled camera capture logs onActivityResult=cancel and
     * operation=VIDEO_CAPTURE_CODE. Only RESULT_OK moves on to the editor, and super is called for
     * every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_VIDEO_CODE || requestCode == VIDEO_CAPTURE_CODE) {
            String ok;
            String operation;
            operation = requestCode == VIDEO_CAPTURE_CODE ? "VIDEO_CAPTURE_CODE" : "PICK_VIDEO_CODE";
            if (resultCode == RESULT_OK) {
                ok = "ok";
                goToEditorView(data);
            } else if (resultCode == RESULT_CANCELED) {
                ok = "cancel";
            } else {
                ok = "other";
                Toast.makeText(this, "Something went wrong, please try again",
                        Toast.LENGTH_LONG).show();
            }

            Bundle bundle = new Bundle();
            bundle.putString("onActivityResult", ok);
            bundle.putString("operation", operation);
            FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent("MainActivity", bundle);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                throw null;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * If there is no Intent, or no Uri in it, an error dialog is shown and no navigation happens.
     * On API level 30 and above the video is copied into internal storage and the copy's path is
     * used; below 30 a path is resolved from the Uri. The path goes to VideoEditorActivity under
     * the "filePath" extra.
     */
    private final void goToEditorView(Intent data) {
        if (data == null || data.getData() == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                    R.style.AlertDialogStyle));
            builder.setTitle(getString(R.string.alert_dialog_title_general_error));
            builder.setMessage(getString(R.string.alert_dialog_message_general_error));
            builder.setPositiveButton(getString(R.string.alert_dialog_message_ok), null);
            builder.show();
            return;
        }

        Intent intent = new Intent(this, VideoEditorActivity.class);
        Uri data2 = data.getData();
        String path = null;
        if (Build.VERSION.SDK_INT >= 30) {
            GeneralUtil.Companion companion = GeneralUtil.Companion;
            if (data2 != null) {
                path = companion.saveInputVideoToInternalStorage(this, data2);
            }
        } else {
            PathManager.Companion companion2 = PathManager.Companion;
            if (data2 != null) {
                path = companion2.getPath(this, data2);
            }
        }
        intent.putExtra("filePath", path);
        startActivity(intent);
    }

    /**
     * The banner is emptied and destroyed before the video is stopped; super.onDestroy is reached
     * only on the path where both fields are set.
     */
    @Override
    public void onDestroy() {
        AdView adView = this.adView;
        if (adView != null) {
            adView.removeAllViews();
            AdView adView2 = this.adView;
            if (adView2 != null) {
                adView2.destroy();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("adView");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("adView");
            throw null;
        }
        VideoView videoView = this.videoPlayerView;
        if (videoView != null) {
            videoView.stopPlayback();
            super.onDestroy();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("videoPlayerView");
        throw null;
    }

    /**
     * The ad is paused before super.onPause, matching onResume, which resumes it.
     */
    @Override
    public void onPause() {
        AdView adView = this.adView;
        if (adView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adView");
            throw null;
        }
        adView.pause();
        super.onPause();
    }

    /**
     * Handles only REQUEST_PERMISSION, reading permissions and grantResults by the same index.
     * Each camera or storage entry logs its own event in a fresh Bundle. A denied entry, which has
     * a negative grant result because PERMISSION_DENIED is -1, shows the explanation dialog.
     * Granting either READ_EXTERNAL_STORAGE or ACCESS_MEDIA_LOCATION counts as storage granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            boolean cameraPermissionGranted = false;
            boolean storagePermissionGranted = false;
            for (int index = 0; index < permissions.length; index++) {
                String str = permissions[index];
                Bundle bundle = new Bundle();
                if (Intrinsics.areEqual(str, "android.permission.CAMERA")) {
                    String str2 = "denied";
                    if (grantResults[index] < 0) {
                        String string = getString(R.string.alert_dialog_camera_permission_message);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.alert\u2026amera_permission_message)");
                        showDialog(string);
                    } else {
                        str2 = "accepted";
                        cameraPermissionGranted = true;
                    }
                    bundle.putString("camera_permission", str2);
                    FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
                    if (firebaseAnalytics != null) {
                        firebaseAnalytics.logEvent("MainActivity", bundle);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    }
                } else if (Intrinsics.areEqual(str, "android.permission.READ_EXTERNAL_STORAGE")
                        || Intrinsics.areEqual(str, "android.permission.ACCESS_MEDIA_LOCATION")) {
                    String str3 = "denied";
                    if (grantResults[index] < 0) {
                        String string2 = getString(R.string.alert_dialog_storage_permission_message);
                        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.alert\u2026orage_permission_message)");
                        showDialog(string2);
                    } else {
                        str3 = "accepted";
                        storagePermissionGranted = true;
                    }
                    bundle.putString("storage_permission", str3);
                    FirebaseAnalytics firebaseAnalytics2 = firebaseAnalytics;
                    if (firebaseAnalytics2 != null) {
                        firebaseAnalytics2.logEvent("MainActivity", bundle);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                        throw null;
                    }
                }
            }
            // Resumes the flow recorded in action: "file" needs storage only, while "camera" needs
            // both. Example: with action "camera", CAMERA granted and READ_EXTERNAL_STORAGE
            // denied, the storage dialog shows and no recording starts.
            if (storagePermissionGranted && Intrinsics.areEqual(action, "file")) {
                pickFileFromStorage();
            } else if (storagePermissionGranted && cameraPermissionGranted && Intrinsics.areEqual(action, "camera")) {
                startVideoRecording();
            }
        }
    }

    /**
     * The OK button has a null listener, so it only dismisses the dialog. The neutral button opens
     * the system application settings with request code 0, which onActivityResult passes straight
     * to super.
     */
    private final void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogStyle));
        String string = getString(R.string.alert_dialog_permissions_title);
        builder.setTitle(string);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.alert_dialog_message_ok), null);
        String string2 = getString(R.string.alert_dialog_message_go_settings);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                startActivityForResult(new Intent("android.settings.APPLICATION_SETTINGS"), 0);
            }
        };
        builder.setNeutralButton(string2, onClickListener);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * Re-enables the three buttons disabled on tap, passes the banner to ViewExtensionsKt.show and
     * resumes it. After super.onResume it loads the bundled background_video through an
     * android.resource URI built from the package name and resource id, then starts it. Setting
     * the URI on every resume lets playback start again after stopPlayback from the menu button.
     */
    @Override
    public void onResume() {
        AppCompatImageButton appCompatImageButton = this.menuButton;
        if (appCompatImageButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("menuButton");
            throw null;
        }
        appCompatImageButton.setClickable(true);
        AppCompatButton appCompatButton = this.cameraButton;
        if (appCompatButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraButton");
            throw null;
        }
        appCompatButton.setClickable(true);
        AppCompatButton appCompatButton2 = this.chooseButton;
        if (appCompatButton2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chooseButton");
            throw null;
        }
        appCompatButton2.setClickable(true);
        AdView adView = this.adView;
        if (adView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adView");
            throw null;
        }
        ViewExtensionsKt.show(adView);
        AdView adView2 = this.adView;
        if (adView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adView");
            throw null;
        }
        adView2.resume();
        super.onResume();
        Uri parse = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.background_video);

        VideoView videoView = this.videoPlayerView;
        if (videoView != null) {
            videoView.setVideoURI(parse);
            VideoView videoView2 = this.videoPlayerView;
            videoView2.start();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("videoPlayerView");
            throw null;
        }
    }
}
