/*
 * Lists the end videos the user can pick: five bundled raw clips plus any downloaded files
 * recorded in the "cached_videos" preference. The chosen one is returned to the caller through
 * setResult. On creation it loads banner, rewarded and interstitial ads, then showDownloadUI
 * either opens the download popup or goes straight to onDownloadFinished, which rebuilds the list.
 * The popup leads either to a download followed by a rewarded ad (rewardForDownloadVideos true) or
 * to a watermark-removal reward (false). That flag is shared with DownloadClickListener and
 * decides whether ad callbacks save the reward and refresh the list, with an interstitial shown
 * when the rewarded ad isn't loaded.
 */
package com.app.coffindancer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.app.coffindancer.R;
import com.app.coffindancer.ads.AdManager;
import com.app.coffindancer.data.AddVideo;
import com.app.coffindancer.network.NetworkListener;
import com.app.coffindancer.network.NetworkUtil;
import com.app.coffindancer.util.GeneralUtil;
import com.app.coffindancer.util.SharedPreferencesManager;
import com.app.coffindancer.util.ViewExtensionsKt;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.text.StringsKt;

public final class AddVideoActivity extends AppCompatActivity implements AddVideoListener, NetworkListener {

  private final String TAG = "AddVideoActivity";
  /**
   * Read from the launching intent's "videoCanBeCropped" extra and passed to every AddVideoAdapter
   * this activity builds; it stays false when the intent has no extras.
   */
  private Boolean videoCanBeCropped = false;
  private AppCompatImageButton backButton;
  private ListView addVideoList;
  private View divider;
  private ProgressBar progressBar;
  private AppCompatTextView downloadLoadingMessage;
  private AppCompatImageView rewardButton;
  private RewardedAd rewardedAd;
  private AdView adView;
  private InterstitialAd interstitialAd;
  private View overlayView;
  private final ArrayList<AddVideo> videoList = new ArrayList<>();

  /**
   * Raw resource ids of the bundled clips; addLocalVideos makes one list entry from each, in this
   * order.
   */
  private final int raw = R.raw.cd_end_classic_720;
  private final int raw2 = R.raw.cd_end_classic2_720;
  private final int raw3 = R.raw.cd_end_classic3_720;
  private final int raw4 = R.raw.cd_end_classic4_720;
  private final int raw5 = R.raw.cd_end_classic8_720;

  /**
   * Set true by DownloadClickListener and false by the remove-watermark button; ad close and
   * failure callbacks only save the watermark reward and rebuild the list when it is false. It is
   * package-private so DownloadClickListener can write it.
   */
  boolean rewardForDownloadVideos;
  /**
   * Package-private, like downloadButton, so DownloadClickListener can dismiss the popup and
   * disable its button.
   */
  Dialog popupDialog;
  AppCompatButton downloadButton;
  private AppCompatImageButton downloadCloseButton;
  private AppCompatTextView downloadDescription;
  private AppCompatButton removeWatermarkButton;

  /**
   * Set by adLoadCallback; the reward button reloads the rewarded ad only when the last load
   * failed.
   */
  private boolean failedToLoadRewardedAd;
  /**
   * Last rewarded-ad load error code, reset to -1 after a successful load; showRewardedAd picks
   * its error message from it.
   */
  private int errorCodeRewardedAdFail = -1;

  /**
   * Main-looper handler used for the delayed rewarded-ad retry; onDestroy drops its pending
   * callbacks.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  private FirebaseAnalytics firebaseAnalytics;

  /**
   * Every rewarded-ad load in this activity uses this callback, so the failure flag and error code
   * always describe the most recent load attempt.
   */
  private final RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
    @Override
    public void onRewardedAdFailedToLoad(int errorCode) {
      String debugMessage = "Failed to load rewarded ad. Error code: " + errorCode;
      Log.d(TAG, debugMessage);
      failedToLoadRewardedAd = true;
      errorCodeRewardedAdFail = errorCode;
    }

    @Override
    public void onRewardedAdLoaded() {
      Log.d(TAG, "Success on loading rewarded ad.");
      failedToLoadRewardedAd = false;
      errorCodeRewardedAdFail = -1;
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_add_video);

    firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    // initAds looks up the banner view, so it has to run after setContentView.
    initAds();

    backButton = findViewById(R.id.add_video_back_button);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        onBackPressed();
      }
    });
    addVideoList = findViewById(R.id.add_video_listview);
    divider = findViewById(R.id.add_video_divider);
    progressBar = findViewById(R.id.add_video_progress_bar);
    overlayView = findViewById(R.id.add_video_overlay);
    downloadLoadingMessage = findViewById(R.id.download_loading_message);
    rewardButton = findViewById(R.id.add_video_reward_button);
    // Reloads the rewarded ad if its last load failed, then opens the popup in reward mode so it
    // can offer watermark removal.
    rewardButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        if (failedToLoadRewardedAd) {
          rewardedAd.loadAd(AdManager.Companion.getAdRequest(AddVideoActivity.this), adLoadCallback);
        }
        showDownloadUI(true);
      }
    });

    final Intent intent = getIntent();
    final Bundle extras = intent.getExtras();
    videoCanBeCropped = extras != null ? extras
        .getBoolean("videoCanBeCropped") : null;
    if (videoCanBeCropped == null) {
      videoCanBeCropped = false;
    }

    // The free space on the app's external files directory is only logged; nothing else reads the
    // value.
    final File externalMainDir = getExternalFilesDir(null);
    String storagePath;
    if (externalMainDir != null) {
      storagePath = externalMainDir.getPath();
    } else {
      storagePath = null;
    }
    // With no external storage there is no path to take stats of.
    if (storagePath != null) {
      StatFs stat = new StatFs(storagePath);
      long bytesAvailable = stat.getAvailableBytes();

      Log.d(TAG, "Bytes available: " + bytesAvailable);
    }

    // The popup must exist before showDownloadUI, which sets its text and shows it.
    initDialogPopup();
    showDownloadUI(false);
  }

  private void addLocalVideos() {

    final String videoRaw = "android.resource://" + getPackageName() + '/' + raw;
    final String videoRaw2 = "android.resource://" + getPackageName() + '/' + raw2;
    final String videoRaw3 = "android.resource://" + getPackageName() + '/' + raw3;
    final String videoRaw4 = "android.resource://" + getPackageName() + '/' + raw4;
    final String videoRaw8 = "android.resource://" + getPackageName() + '/' + raw5;

    final GeneralUtil.Companion companion = GeneralUtil.Companion;

    final AddVideo addVideo = new AddVideo(
        companion.getVideoDurationFromRaw(this, raw) / 1000d,
        videoRaw, raw, false);
    final AddVideo addVideo2 = new AddVideo(
        companion.getVideoDurationFromRaw(this, raw2) / 1000d,
        videoRaw2, raw2, false);
    final AddVideo addVideo3 = new AddVideo(
        companion.getVideoDurationFromRaw(this, raw3) / 1000d,
        videoRaw3, raw3, false);
    final AddVideo addVideo4 = new AddVideo(
        companion.getVideoDurationFromRaw(this, raw4) / 1000d,
        videoRaw4, raw4, false);
    final AddVideo addVideo5 = new AddVideo(
        companion.getVideoDurationFromRaw(this, raw5) / 1000d,
        videoRaw8, raw5, false);

    videoList.add(addVideo);
    videoList.add(addVideo2);
    videoList.add(addVideo3);
    videoList.add(addVideo4);
    videoList.add(addVideo5);

    // onDownloadFinished replaces this adapter right afterwards, once the downloaded videos are
    // added.
    final AddVideoAdapter addVideoAdapter = new AddVideoAdapter(
        videoList, this, videoCanBeCropped);
    addVideoAdapter.setAddVideoListener(this);
    addVideoList.setAdapter(addVideoAdapter);
  }

  /**
   * Starts the banner and loads one rewarded and one interstitial ad up front, so they can be
   * ready when the user picks an action.
   */
  private void initAds() {

    adView = findViewById(R.id.add_video_ad_banner);
    AdManager.Companion.initBannerAds(this, adView);

    // Rewarded ad
    rewardedAd = new RewardedAd(this,
        getString(R.string.prodRewardedAdsId));
    rewardedAd.loadAd(AdManager.Companion.getAdRequest(this), adLoadCallback);

    // Interstitial ad
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(getString(R.string.prodAddVideoInsertialAdsId));
    interstitialAd.loadAd(AdManager.Companion.getAdRequest(this));

    interstitialAd.setAdListener(new AdListener() {

      @Override
      public void onAdClicked() {
        // nothing to do
      }

      @Override
      public void onAdClosed() {
        // Closing the interstitial counts as earning the reward because it stands in for the
        // rewarded ad; rewardUser does nothing in download mode.
        rewardUser();
        // Requests a fresh interstitial so a later fallback has one ready.
        interstitialAd.loadAd(AdManager.Companion.getAdRequest(AddVideoActivity.this));
        // Also reloads the rewarded ad if it is still missing, giving the next attempt a better
        // chance.
        if (!rewardedAd.isLoaded()) {
          rewardedAd.loadAd(
              AdManager.Companion.getAdRequest(AddVideoActivity.this),
              adLoadCallback);
        }
        if (!rewardForDownloadVideos)
        {
          onDownloadFinished();
        }
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        Log.d(TAG, "Error loading Interstitial ads: " + errorCode);
      }

      @Override
      public void onAdLeftApplication() {
        // nothing to do
      }

      @Override
      public void onAdOpened() {
        // nothing to do
      }

      @Override
      public void onAdLoaded() {
        // nothing to do
      }
    });
  }

  private void initDialogPopup() {

    popupDialog = new Dialog(this);
    popupDialog.setContentView(R.layout.download_popup);

    //DIALOG CLOSE BUTTON
    downloadCloseButton = popupDialog.findViewById(R.id.download_close_button);
    // Closing the popup still rebuilds the list, so the user sees the bundled and already
    // downloaded videos.
    downloadCloseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        Log.d(TAG, "Dialog dismissed");
        popupDialog.dismiss();
        onDownloadFinished();
      }
    });

    //DIALOG UI
    downloadDescription = popupDialog.findViewById(R.id.download_description);
    downloadButton = popupDialog.findViewById(R.id.download_button);
    downloadButton.setOnClickListener(new DownloadClickListener(this));

    removeWatermarkButton = popupDialog.findViewById(R.id.remove_watermark_button);
    removeWatermarkButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // Switches to watermark mode so the ad callbacks save the reward and rebuild the list.
        rewardForDownloadVideos = false;
        Bundle bundle = new Bundle();
        bundle.putString("button", "add_video_reward");
        firebaseAnalytics.logEvent("AddVideoActivity", bundle);
        popupDialog.dismiss();
        // The overlay and spinner stay up until onDownloadFinished hides them.
        ViewExtensionsKt.show(overlayView);
        ViewExtensionsKt.show(progressBar);
        tryToShowRewardedAd();
      }
    });

    popupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public final void onCancel(DialogInterface dialogInterface) {
        Log.d(TAG, "Dialog cancelled");
        // Cancelling, for example with the back key, ends the same way as the close button.
        onDownloadFinished();
      }
    });
  }

  /**
   * Retry runnable that calls showRewardedAd if it couldn't be shown previously
   */
  private class RewardedAdRetryRunnable implements Runnable {

    /**
     * run checks this activity, so the retry does nothing once the activity has been destroyed.
     */
    private final AddVideoActivity activity;


    public RewardedAdRetryRunnable(AddVideoActivity activity) {
      this.activity = activity;
    }

    @Override
    public final void run() {
      // The handler already runs this on the main looper, so runOnUiThread executes the inner
      // runnable immediately.
      runOnUiThread(new Runnable() {
        @Override
        public final void run() {
          if (RewardedAdRetryRunnable.this.activity != null
              && !RewardedAdRetryRunnable.this.activity.isDestroyed()) {
            showRewardedAd();
          }
        }
      });
    }
  }

  /**
   * Shows the rewarded ad now if it is loaded. Otherwise it waits 3000 ms for the load to finish
   * and tries exactly once more through RewardedAdRetryRunnable, where showRewardedAd handles an
   * ad that is still not loaded.
   */
  private void tryToShowRewardedAd() {
    if (rewardedAd.isLoaded()) {
      runOnUiThread(new Runnable() {
        @Override
        public final void run() {
          showRewardedAd();
        }
      });
    } else {
      handler.postDelayed(new RewardedAdRetryRunnable(this),
          3000);
    }
  }

  /**
   * Shows the rewarded ad with callbacks that reward the user and refresh the list. When the ad
   * isn't loaded, it picks a message from the last load error code, then shows the interstitial,
   * or the message if the interstitial isn't loaded either.
   */
  final void showRewardedAd() {
    if (rewardedAd.isLoaded()) {
      rewardedAd.show(this, new RewardedAdCallback() {
        @Override
        public void onRewardedAdClosed() {
          Log.d(TAG, "The rewarded ad was closed.");

          Log.d(TAG, "Create an other rewarded ad after closing.");
          // A rewarded ad object serves a single showing, so a new one is created and loaded for
          // the next use.
          rewardedAd = new RewardedAd(AddVideoActivity.this,
              getString(R.string.prodRewardedAdsId));
          rewardedAd.loadAd(AdManager.Companion.getAdRequest(
              AddVideoActivity.this), adLoadCallback);

          if (!rewardForDownloadVideos)
          {
            onDownloadFinished();
          }
        }

        @Override
        public void onUserEarnedReward(RewardItem reward) {
          // rewardUser itself checks the mode, so the reward is saved only in watermark mode.
          rewardUser();
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
          String debugMessage = "The rewarded ad failed to show. Error code: " + errorCode;
          Log.d(TAG, debugMessage);
          String alertDialogMessage =
              getString(R.string.alert_dialog_message_loading_ads_general);
          showErrorLoadingAd(alertDialogMessage);
          if (!rewardForDownloadVideos)
          {
            onDownloadFinished();
          }
        }

        @Override
        public void onRewardedAdOpened() {
          Log.d(TAG, "The rewarded ad was opened.");
        }
      });
    } else {
      String debugMessage = getString(R.string.alert_dialog_message_loading_ads_general);

      // Code 3 maps to the no-fill message, and 0 and 1 map to the service-error message; any
      // other code, including -1, keeps the general message.
      switch (errorCodeRewardedAdFail) {
        case 3:
          debugMessage = getString(R.string.alert_dialog_message_loading_ads_no_fill);
          // On no fill in watermark mode, removeWatermark is saved as false together with the
          // current time in milliseconds.
          if (!rewardForDownloadVideos)
          {
            final long timeInMillis = System.currentTimeMillis();
            final SharedPreferencesManager.Companion companion = SharedPreferencesManager.Companion;
            companion.save(this, "removeWatermark", false);
            companion.save(this, "removeWatermarkMillis",
                String.valueOf(timeInMillis));
          }
          break;
        case 2:
          debugMessage = getString(R.string.alert_dialog_message_loading_ads_general);
          break;
        case 0:
        case 1:
          debugMessage = getString(R.string.alert_dialog_message_loading_ads_service_error);
          break;
      }

      // Show an interstitial ad as an alternative
      if (interstitialAd.isLoaded()) {
        interstitialAd.show();
      } else {
        showErrorLoadingAd(debugMessage);
        if (!rewardForDownloadVideos)
        {
          onDownloadFinished();
        }
      }

      Log.d(TAG, "The rewarded ad wasn't loaded yet.");
    }
  }

  /**
   * Shows a themed alert with a single OK button, which only dismisses it.
   */
  private void showErrorLoadingAd(final String message) {
    final AlertDialog.Builder builder =
        new AlertDialog.Builder(new ContextThemeWrapper(this,
            R.style.AlertDialogStyle
        ));

    final String alertDialogTitle = getString(R.string.alert_dialog_title_loading_ads);

    builder.setTitle(alertDialogTitle);
    builder.setMessage(message);

    builder.setPositiveButton(getString(R.string.alert_dialog_message_ok), null);
    builder.show();
  }

  /**
   * DownloadClickListener calls this once an internet connection is confirmed. It starts the
   * download first, then covers the screen with the overlay, spinner and progress message while
   * the rewarded ad is shown or retried.
   */
  final void showAdBeforeDownloading() {
    startDownload();

    final Bundle bundle = new Bundle();
    bundle.putString("button", "download");
    firebaseAnalytics.logEvent("AddVideoActivity", bundle);

    ViewExtensionsKt.show(overlayView);
    ViewExtensionsKt.show(progressBar);
    ViewExtensionsKt.show(downloadLoadingMessage);

    runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        tryToShowRewardedAd();
      }
    });
  }

  @Override
  public final void onVideoSelected(AddVideo selectedVideo, String option) {

    final Intent data = new Intent();

    if (selectedVideo != null) {
      trackVideoSelected(selectedVideo);
      data.putExtra("path", selectedVideo.getPath());
      data.putExtra("rawIdRes", selectedVideo.getRawIdRes());
      data.putExtra("videoDuration", selectedVideo.getDuration());
      data.putExtra("option", option);

      setResult(RESULT_OK, data);
    } else {
      data.putExtra("error", "null");
    }

    finish();
  }

  /**
   * Derives a short name for analytics. For a bundled clip it is the part after "/" in the
   * resource name, e.g. "pkg:raw/cd_end_classic_720" gives "cd_end_classic_720". For a downloaded
   * file it is the file name up to its first dot, e.g. ".../abc.mp4" gives "abc". The event is
   * logged even when no name is found.
   */
  private void trackVideoSelected(AddVideo video) {
    final Bundle params = new Bundle();

    String videoName = null;

    if (video.getRawIdRes() != -1) {
      String resName = getResources().getResourceName(video.getRawIdRes());
      final List<String> totalName = StringsKt.split(
          resName, new String[]{"/"}, false, 0);
      if (totalName.size() > 1) {
        videoName = totalName.get(1);
      }
    }
    else {
      final List<String> totalName = StringsKt.split(video.getPath(),
          new String[]{"/"}, false, 0);
      final String fileName = totalName.get(totalName.size() - 1);
      final List<String> totalName2 = StringsKt.split(
          fileName, new String[]{"."}, false, 0);
      videoName= totalName2.get(0);
    }

    if (videoName != null) {
      params.putString("end_video_selected", videoName);
    }
    firebaseAnalytics.logEvent("FFMPEG", params);
  }

  @Override
  public void onDownloadProgress(int downloaded, int total) {
    // Appends a count line to the loading message; 2 of 5 done shows "\n 2/5".
    downloadLoadingMessage.setText(
        getString(R.string.download_loading_message) + "\n " + downloaded + "/" + total);
  }

  @Override
  public void onDownloadFinished() {
    Log.d(TAG, "onDownloadFinished");
    ViewExtensionsKt.gone(overlayView);
    ViewExtensionsKt.gone(progressBar);
    ViewExtensionsKt.gone(downloadLoadingMessage);

    videoList.clear();
    addLocalVideos();

    final String cachedVideosString = SharedPreferencesManager.Companion
        .loadString(this, "cached_videos");

    // Add downloaded videos
    if (cachedVideosString != null && cachedVideosString.length() > 0) {
      final List<String> cachedVideos = StringsKt.split(
          cachedVideosString, new String[]{","}, false, 0);

      for (String path : cachedVideos) {
        // Skips empty pieces, such as the one after a trailing comma, and files deleted since they
        // were cached.
        if (path.length() > 0 && new File(path).exists()) {
          final double duration = GeneralUtil.Companion.getVideoDurationFromCacheFile(
              this, path)
              / 1000d;
          final AddVideo downloadedVideo = new AddVideo(duration, path, -1, false);
          videoList.add(downloadedVideo);
        }
      }
    }

    final AddVideoAdapter addVideoAdapter = new AddVideoAdapter(
        videoList, this, videoCanBeCropped);
    addVideoAdapter.setAddVideoListener(this);
    addVideoList.setAdapter(addVideoAdapter);
    addVideoAdapter.notifyDataSetChanged();
  }

  /**
   * Returns the live list, which onDownloadFinished clears and refills, not a copy.
   */
  public final ArrayList<AddVideo> getVideoList() {
    return videoList;
  }

  private void startDownload() {
    Log.d(TAG, "startDownload");
    // Asks NetworkUtil to fetch the JSON video list, passing this activity as both context and
    // listener.
    NetworkUtil.Companion
        .downloadJsonFile(this, true, this);
  }

  /**
   * Decides what the popup offers. The condition holds when a stored JSON path and a cached video
   * list exist, the file's version is known and not newer than the stored one (e.g. 3 stored, 3 in
   * the file), and nothing is left to download. On the first open (fromReward false) this skips
   * the popup and goes straight to the list. From the reward button the popup always opens,
   * offering only watermark removal when everything is up to date.
   */
  private void showDownloadUI(boolean fromReward) {
    Log.d(TAG, "showDownloadUI");

    final SharedPreferencesManager.Companion companion = SharedPreferencesManager.Companion;

    final String jsonPath = companion.loadString(this, "video_list_json");
    final int lastStoredVersion = companion.loadInt(this, "version_json_file");
    final GeneralUtil.Companion companionGeneral = GeneralUtil.Companion;
    final int versionFromJsonFile = companionGeneral.getVersionJsonFile(this);
    final String cachedVideosString = companion.loadString(this, "cached_videos");
    final Collection<?> videoListThatNeedDownload =
        companionGeneral.getVideoListFromJsonFile(this);

    Log.d(TAG, "jsonPath: " + jsonPath);
    Log.d(TAG, "downloadedVideoList: " + cachedVideosString);
    Log.d(TAG, "lastStoredVersion: " + lastStoredVersion);
    Log.d(TAG, "versionFromJsonFile: " + versionFromJsonFile);
    Log.d(TAG, "videoListThatNeedDownload: " + videoListThatNeedDownload);

    WindowManager.LayoutParams layoutParams;
    Window window;

    // True when all videos are already downloaded and up to date
    boolean condition = (jsonPath != null && jsonPath.length() != 0)
        && (cachedVideosString != null && cachedVideosString.length() != 0)
        && versionFromJsonFile != -1 && versionFromJsonFile <= lastStoredVersion
        && (videoListThatNeedDownload == null || videoListThatNeedDownload.isEmpty());

    if (!fromReward) {
      if (condition) {
        onDownloadFinished();
        return;
      }
      Log.d(TAG, "Try to show dialog");

      ViewExtensionsKt.show(overlayView);
      downloadDescription.setText(getString(R.string.download_videos_description));

      // Copies the dialog window's current attributes and widens them to full width; they are
      // applied to the window after it is shown.
      layoutParams = new WindowManager.LayoutParams();
      Window windowPopup = popupDialog.getWindow();
      layoutParams.copyFrom(windowPopup != null ? windowPopup.getAttributes(): null);
      layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
      layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
      popupDialog.show();
      window = popupDialog.getWindow();
      if (window == null) {
        return;
      }
    } else {
      if (condition) {
        downloadDescription.setText(getString(R.string.remove_watermark_description));
        ViewExtensionsKt.gone(downloadButton);
      } else {
        downloadDescription.setText(getString(R.string.download_videos_description));
        ViewExtensionsKt.show(downloadButton);
      }
      layoutParams = new WindowManager.LayoutParams();
      Window windowPopup = popupDialog.getWindow();
      layoutParams.copyFrom(windowPopup != null ? windowPopup.getAttributes(): null);
      layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
      layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
      popupDialog.show();
      window = popupDialog.getWindow();
      if (window == null) {
        return;
      }
    }

    window.setAttributes(layoutParams);
  }

  /**
   * In watermark mode, records that the watermark is removed and when, then rebuilds the list; in
   * download mode it does nothing.
   */
  private final void rewardUser() {
    if (!rewardForDownloadVideos) {
      Log.d(TAG, "The rewarded ad has rewarded user.");
      final long timeInMillis = System.currentTimeMillis();
      SharedPreferencesManager.Companion.save(this, "removeWatermark", true);
      SharedPreferencesManager.Companion.save(this, "removeWatermarkMillis",
          String.valueOf(timeInMillis));
      onDownloadFinished();
    }
  }

  @Override
  public void onPause() {
    // Pauses and resumes the banner in step with the activity.
    adView.pause();
    super.onPause();
  }

  @Override
  public void onResume() {
    adView.resume();
    super.onResume();
  }

  @Override
  public void onDestroy() {
    adView.removeAllViews();
    adView.destroy();
    // Drops a pending rewarded-ad retry so it can't run after destruction.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }
}
