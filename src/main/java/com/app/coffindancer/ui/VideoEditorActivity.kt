/*
 * Lets the user trim a chosen video, send it through an FFmpeg command, and then play, save and
 * share the result, with interstitial, rewarded and banner ads placed around the encoding step.
 * The add button opens AddVideoActivity. Its result reaches onActivityResult, which calls
 * launchFfmpeg, and the FFmpeg callback or an ad's close callback then calls switchToShareMode,
 * depending on which finishes last; loadingFfmpeg and adClosed record that order. The reset
 * button, sometimes after an interstitial, picks or records a new input, which returns through
 * onActivityResult to switchToEditMode. rangeStart and rangeEnd, in milliseconds, are shared by
 * the trimmer callbacks, the seekbar, the 100 ms polling runnable and the FFmpeg arguments.
 */
package com.app.coffindancer.ui

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.VideoView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider

import com.app.coffindancer.R
import com.app.coffindancer.ads.AdManager
import com.app.coffindancer.ffmpeg.FFMPEGManager
import com.app.coffindancer.util.GeneralUtil
import com.app.coffindancer.util.PathManager
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.ExecuteCallback
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics

import idv.luchafang.videotrimmer.VideoTrimmerView
import idv.luchafang.videotrimmer.slidingwindow.SlidingWindowView

import java.io.File

/**
 * Registers itself as the trimmer's range listener, so the three onSelectRange callbacks at the
 * end of the class are the only writers of a user-chosen range.
 */
class VideoEditorActivity : AppCompatActivity(), VideoTrimmerView.OnSelectedRangeChangedListener {
    val TAG = "VideoEditorActivity"

    private lateinit var overlayView: View
    private lateinit var progressBar: ProgressBar
    private lateinit var videoBackground: View
    private lateinit var videoPlayerView: VideoView
    private lateinit var videoOverlay: View
    private lateinit var playButton: AppCompatImageButton
    private lateinit var addButton: AppCompatButton
    private lateinit var resetButton: AppCompatButton
    private lateinit var shareButton: AppCompatButton
    private lateinit var currentTimeTextview: AppCompatTextView
    private lateinit var totalTimeTextview: AppCompatTextView
    private lateinit var seekbar: SeekBar
    private lateinit var trimmer: VideoTrimmerView
    private lateinit var trimmerBackground: View
    private lateinit var videoDurationTextview: AppCompatTextView
    private lateinit var audioCheckbox: AppCompatCheckBox
    private lateinit var introVideosCheckbox: AppCompatCheckBox
    private lateinit var bePatientTextView: AppCompatTextView
    private lateinit var appLogo: AppCompatImageView
    private var adView: AdView? = null
    private var fileInputPath: String? = null
    private var filePathOutput: String? = null
    /**
     * Trimmed range in milliseconds of the input video; -1 means no range, and switchToShareMode
     * sets both back to -1 so the output video is neither clamped nor looped by the input's range.
     */
    private var rangeStart = -1
    private var rangeEnd = -1
    /**
     * Pixel size of the input, filled by getVideoSizes; while both are 0 the size is treated as
     * unknown.
     */
    private var width: Int = 0
    private var height: Int = 0
    /**
     * True while the seekbar is held, so the polling runnable and the completion listener leave
     * the position to the user.
     */
    private var isDragging: Boolean = false

    lateinit var interstitialAd: InterstitialAd
    /**
     * False only while an interstitial is open, and also after one closes while FFmpeg still runs
     * and a rewarded ad is meant to follow. A successful FFmpeg run switches to share mode only
     * when this is true; otherwise an ad's close callback does it.
     */
    var adClosed = true
    /**
     * Chooses what the interstitial's close does: "share" goes on to share mode or a rewarded ad,
     * "camera" records and "storage" picks a file; it is set back to "share" after every close.
     */
    var optionAdInterstitial = "share"
    /**
     * Set just before launchFfmpeg and cleared in the FFmpeg callback; while true, onPrepared and
     * onResume start no playback and the ad callbacks defer share mode.
     */
    var loadingFfmpeg = false
    /**
     * True in share mode; it changes the back-dialog message and lets hideVideoUI hide the
     * seekbar.
     */
    private var sharingView = false
    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var rewardedAd: RewardedAd
    /**
     * Outcome of the latest rewarded ad load, written by adLoadCallback; -1 for the error code
     * means the last load succeeded.
     */
    private var failedToLoadRewardedAd = false
    private var errorCodeRewardedAdFail: Int = -1

    /**
     * Request code passed to GeneralUtil's storage and camera permission checks.
     */
    val REQUEST_PERMISSION = 1
    /**
     * Request codes that onActivityResult uses to route results: file picker, camera capture, and
     * AddVideoActivity's options.
     */
    private val PICK_VIDEO_CODE = 10
    private val VIDEO_CAPTURE_CODE = 11
    private val ADD_VIDEO_REQUEST = 20

    /**
     * Shared by the polling runnable and the delayed rewarded ad retry; stopPlayer clears every
     * callback on it, including both of these.
     */
    var handler: Handler = Handler()
    /**
     * Runs on the main thread every 100 ms once startPlayer has posted it, keeping the seekbar and
     * time label in step with playback. It also loops playback inside the range: with a range of
     * 2000–7000 and playback at 7050 ms, it seeks to 2000 and shows 2000.
     */
    private val runner: Runnable = object : Runnable {
        override fun run() {
            if (!isDragging) {
                var currentPosition = videoPlayerView.currentPosition
                // The rangeEnd != -1 check keeps playback from looping when no range is set, as in
                // share mode.
                if (currentPosition >= rangeEnd && rangeEnd != -1) {
                    // Only playing video is sent back, so a paused position past rangeEnd is shown
                    // as it is.
                    if (videoPlayerView.isPlaying) {
                        seekbar.progress = rangeStart
                        currentPosition = rangeStart
                        videoPlayerView.seekTo(rangeStart)
                    }
                }
                seekbar.progress = currentPosition
                currentTimeTextview.text = GeneralUtil.convertMsToTime(seekbar.progress)
            }
            // Reposts itself whatever the state, so the loop ends only when stopPlayer clears the
            // handler.
            handler.postDelayed(this, 100)
        }
    }
    /**
     * One callback object serves every rewarded ad load, both the first one in onCreate and each
     * reload after an ad closes.
     */
    private val adLoadCallback = object : RewardedAdLoadCallback() {
        override fun onRewardedAdFailedToLoad(errorCode: Int) {
            Log.d(TAG, "Failed to load rewarded ad. Error code: $errorCode")
            failedToLoadRewardedAd = true
            errorCodeRewardedAdFail = errorCode
        }
        override fun onRewardedAdLoaded() {
            Log.d(TAG, "Success on loading rewarded ad.")
            failedToLoadRewardedAd = false
            errorCodeRewardedAdFail = -1
        }
    }

    /**
     * Skipped while the activity is finishing, so no dialog is attached to a window that is going
     * away.
     */
    private fun showGeneralError() {
        if (!isFinishing) {
            val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogStyle))
            builder.setTitle(getString(R.string.alert_dialog_title_general_error))
            builder.setMessage(getString(R.string.alert_dialog_message_general_error))
            builder.setPositiveButton(getString(R.string.alert_dialog_message_ok), null)
            builder.show()
        }
    }

    /**
     * Going back needs confirmation: the analytics event is logged on every press, but only the
     * dialog's Yes button leaves the screen. The message warns about edit mode or share mode,
     * depending on sharingView.
     */
    override fun onBackPressed() {
        Log.d(TAG, "TEST onBackPressed")
        val bundle = Bundle()
        bundle.putString("button", "back")
        firebaseAnalytics.logEvent("VideoEditorActivity", bundle)
        var message = getString(R.string.alert_dialog_message_editor_mode)
        if (sharingView) {
            message = getString(R.string.alert_dialog_message_sharing_mode)
        }
        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogStyle))
        builder.setTitle(getString(R.string.alert_dialog_title_back))
        builder.setMessage(message)
        builder.setPositiveButton(getString(R.string.alert_dialog_message_yes), object :
            DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                // The qualified super call runs AppCompatActivity's back handling, not this
                // override, which would only open the dialog again.
                super@VideoEditorActivity.onBackPressed()
            }
        })
        builder.setNegativeButton(getString(R.string.alert_dialog_message_no), null)
        builder.show()
    }

    /**
     * Leaves width and height unchanged when there is no input path or GeneralUtil returns no
     * size; index 0 is taken as width and index 1 as height.
     */
    private fun getVideoSizes() {
        fileInputPath?.let {
            val videoSize = GeneralUtil.getVideoSize(it)
            videoSize?.let { size ->
                width = size[0]
                height = size[1]
            }
        }
    }

    /**
     * The seekbar stays visible in edit mode so the user can still seek within the trim range
     * while the video plays; in share mode it hides with the rest of the controls.
     */
    private fun hideVideoUI() {
        videoOverlay.visibility = View.INVISIBLE
        playButton.visibility = View.INVISIBLE
        if (sharingView) {
            seekbar.visibility = View.INVISIBLE
        }
        currentTimeTextview.visibility = View.INVISIBLE
        totalTimeTextview.visibility = View.INVISIBLE
    }

    /**
     * Builds and starts the FFmpeg command from the trim range, the checkbox states and the
     * options from AddVideoActivity; it does nothing when there is no input path. The interstitial
     * shown here affects adClosed, which the FFmpeg callback checks before it enters share mode.
     */
    private fun launchFfmpeg(path: String, rawIdRes: Int, videoDuration: Double, option: String) {
        fileInputPath?.let { input ->
            if (interstitialAd.isLoaded()) {
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        interstitialAd.show()
                    }
                }, 1000)
            }
            // Milliseconds become seconds for FFmpeg. For a range of 2000–12500: sec is 2.0,
            // secEnd is 12.5 and duration is 10.5.
            val sec = rangeStart / 1000.0
            val secEnd = rangeEnd / 1000.0
            val duration = (rangeEnd - rangeStart) / 1000.0
            // For a duration of 10.5, availableSec is 66.2 and totalDuration starts at 76.7. The
            // added clip's videoDuration is added unless the clip path contains the success intro
            // type name.
            val availableSec = 76.7 - duration
            var totalDuration = availableSec + duration
            if (!path.contains(FFMPEGManager.Companion.IntroVideoType.success.name)) {
                totalDuration += videoDuration
            }

            // Two separate events are logged, one with the trimmed length and one with the resize
            // option.
            val bundle = Bundle()
            bundle.putString("output_video_length", duration.toString())
            firebaseAnalytics.logEvent("VideoEditorActivity", bundle)

            val bundle2 = Bundle()
            bundle2.putString("resize_video_option", option)
            firebaseAnalytics.logEvent("VideoEditorActivity", bundle2)

            // Paths containing spaces are quoted for the FFmpeg command line only; fileInputPath
            // keeps the plain path for playback, sizing and the next run.
            var filePathInput = input
            if (input.contains(" ")) {
                filePathInput = "\"$input\""
            }

            // A null result means no usable output size, so the error dialog shows and the block
            // returns before any output name or command is made.
            val widthHeightToUse = FFMPEGManager.getWidthHeightToUse(width, height)
            if (widthHeightToUse == null) {
                showGeneralError()
                return@let
            }

            // Each run gets a fresh output file name. Cancelled or failed runs set it back to
            // null, so a later switchToShareMode shows the error dialog instead of playing it.
            filePathOutput = GeneralUtil.getNewOutputFileName(this)

            Log.d(TAG, "fileInputPath: $fileInputPath")
            Log.d(TAG, "filePathOutput: $filePathOutput")

            // duration.toInt() truncates, so 10.5 seconds is passed as 10, while sec and secEnd
            // keep their fractions.
            val command = FFMPEGManager.getFinalCommand(
                firebaseAnalytics,
                this,
                path,
                rawIdRes,
                filePathInput,
                filePathOutput!!,
                audioCheckbox.isChecked,
                introVideosCheckbox.isChecked,
                duration.toInt(),
                sec,
                secEnd,
                widthHeightToUse,
                availableSec,
                totalDuration,
                option
            )

            // The error dialog shows when no command could be built, and nothing is run.
            if (command == null) {
                showGeneralError()
                return@let
            }

            // For every return code, the callback removes temporary files and hides the progress
            // overlay, the hint text and the logo, so the screen is never left blocked after a
            // run.
            FFMPEGManager.executeAsync(object : ExecuteCallback {
                override fun apply(rc: Int, commandOutput: String?) {
                    val message = String.format("FFmpeg process exited with rc %d commandOutput %s", rc, commandOutput)
                    Log.d("TEST", message)
                    GeneralUtil.removeTempFiles(this@VideoEditorActivity)
                    overlayView.visibility = View.GONE
                    progressBar.visibility = View.GONE
                    bePatientTextView.visibility = View.GONE
                    appLogo.visibility = View.GONE

                    // On success, share mode starts here only when no ad is on screen. Otherwise
                    // loadingFfmpeg is now false, so the interstitial's or the rewarded ad's close
                    // callback switches to share mode.
                    if (rc == Config.RETURN_CODE_SUCCESS) {
                        Log.i(Config.TAG, "Command execution completed successfully.")
                        loadingFfmpeg = false
                        if (adClosed) {
                            switchToShareMode()
                        }
                    } else if (rc == Config.RETURN_CODE_CANCEL) {
                        // A cancelled run clears the output path, so no share mode can play a
                        // partly written file.
                        Log.i(Config.TAG, "Command execution cancelled by user.")
                        filePathOutput = null
                        loadingFfmpeg = false
                    } else {
                        // A failed run logs FFmpeg's last output at info level and clears the
                        // output path, just as a cancelled run does.
                        Log.i(
                            Config.TAG, "Command execution failed with rc=$rc and the output below.")
                        Config.printLastCommandOutput(
                            Log.INFO)
                        filePathOutput = null
                        loadingFfmpeg = false
                    }

                    // Every return code is logged as an FFMPEG analytics event, including
                    // successes.
                    val bundle2 = Bundle()
                    bundle2.putString("return_code", rc.toString())
                    firebaseAnalytics.logEvent("FFMPEG", bundle2)
                }
            }, command)
        }
    }
    /**
     * Stops playback and polling before leaving the screen. The chooser offers an ACTION_PICK on
     * the media store and, as an extra option, ACTION_GET_CONTENT, both limited to video/mp4; the
     * result returns under PICK_VIDEO_CODE.
     */
    fun pickFileFromStorage() {
        stopPlayer()
        val getVideoIntent = Intent(Intent.ACTION_GET_CONTENT)
        getVideoIntent.type = "video/mp4"
        val pickVideoIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickVideoIntent.type = "video/mp4"
        val chooserIntent = Intent.createChooser(pickVideoIntent, getString(R.string.choose_video))
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(getVideoIntent))
        startActivityForResult(chooserIntent, PICK_VIDEO_CODE)
    }


    /**
     * Shows the rewarded ad that follows the interstitial while FFmpeg runs. Entering share mode
     * goes to whichever of the two finishes last: the ad callbacks switch only when loadingFfmpeg
     * is already false, and otherwise the FFmpeg callback switches because adClosed is now true.
     */
    fun showRewardedAd() {
        if (rewardedAd.isLoaded()) {
            val rewardedAdCallback = object : RewardedAdCallback() {
                override fun onRewardedAdOpened() {
                    Log.d(TAG, "The rewarded ad was opened.")
                }

                // A new RewardedAd is created and loaded right after the close, so the next
                // showRewardedAd call has a loaded instance.
                override fun onRewardedAdClosed() {
                    Log.d(TAG, "The rewarded ad was closed.")
                    adClosed = true

                    Log.d(TAG, "Create an other rewarded ad after closing.")
                    // Preload the rewarded ad.
                    rewardedAd = RewardedAd(this@VideoEditorActivity, getString(R.string.prodVideoEditorRewardedAdsId))
                    rewardedAd.loadAd(AdManager.getAdRequest(this@VideoEditorActivity), adLoadCallback)
                    // If encoding is still running, the banner is shown and loaded to fill the
                    // wait; switchToShareMode hides it again later.
                    if (!loadingFfmpeg) {
                        switchToShareMode()
                    } else {
                        adView?.visibility = View.VISIBLE
                        AdManager.initBannerAds(this@VideoEditorActivity, adView)
                    }
                }

                override fun onUserEarnedReward(reward: RewardItem) {
                    Log.d(TAG, "The rewarded ad has rewarded user.")
                }

                override fun onRewardedAdFailedToShow(errorCode: Int) {
                    Log.d(TAG, "The rewarded ad failed to show. Error code: $errorCode")
                    // No ad is left on screen, so share mode no longer waits for a close.
                    adClosed = true
                    if (!loadingFfmpeg) {
                        switchToShareMode()
                    }
                }
            }
            rewardedAd.show(this, rewardedAdCallback)
        } else {
            // Nothing to wait for, so the FFmpeg callback may switch to share mode directly, or,
            // when it has already run, share mode is entered now.
            adClosed = true
            if (!loadingFfmpeg) {
                switchToShareMode()
            }
        }
    }

    /**
     * Restores all playback controls, including the seekbar that share mode hid.
     */
    private fun showVideoUI() {
        videoOverlay.visibility = View.VISIBLE
        playButton.visibility = View.VISIBLE
        seekbar.visibility = View.VISIBLE
        currentTimeTextview.visibility = View.VISIBLE
        totalTimeTextview.visibility = View.VISIBLE
    }

    /**
     * setVideoPath starts preparation; the OnPreparedListener then starts playback and sets up the
     * seekbar and trimmer. Posting the runnable starts the 100 ms polling loop.
     */
    private fun startPlayer(path: String) {
        Log.d(TAG, "TEST startPlayer $path")
        videoPlayerView.setVideoPath(path)
        runOnUiThread(runner)
    }

    /**
     * Stops playback and polling first; the recording returns through onActivityResult under
     * VIDEO_CAPTURE_CODE.
     */
    fun startVideoRecording() {
        stopPlayer()
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        startActivityForResult(takeVideoIntent, VIDEO_CAPTURE_CODE)
    }

    /**
     * Clears every pending callback on the shared handler, so both the polling loop and any
     * delayed rewarded ad retry stop.
     */
    private fun stopPlayer() {
        Log.d(TAG, "TEST stopPlayer")
        videoPlayerView.stopPlayback()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Prepares the screen for a new input. Clearing filePathOutput makes onPrepared set up the
     * trimmer and makes onResume play the input. Playback starts in onResume, which Android calls
     * after this result has been delivered.
     */
    private fun switchToEditMode() {
        filePathOutput = null
        getVideoSizes()
        GeneralUtil.setVideoViewSize(
            this,
            width,
            height,
            videoPlayerView,
            videoBackground,
            videoOverlay
        )

        sharingView = false
        trimmer.visibility = View.VISIBLE
        trimmerBackground.visibility = View.VISIBLE
        audioCheckbox.visibility = View.VISIBLE
        introVideosCheckbox.visibility = View.VISIBLE
        resetButton.visibility = View.GONE
        shareButton.visibility = View.GONE
        addButton.visibility = View.VISIBLE
    }

    /**
     * Needs filePathOutput, and shows the error dialog without it. It plays the output, saves it
     * to the gallery and swaps the trim controls for reset and share. sharingView is set to true
     * even on the error path.
     */
    fun switchToShareMode() {
        sharingView = true
        adView?.visibility = View.GONE
        if (filePathOutput != null) {
            GeneralUtil.setVideoViewSize(
                this,
                width,
                height,
                videoPlayerView,
                videoBackground,
                videoOverlay,
                true
            )
            startPlayer(filePathOutput!!)
            GeneralUtil.saveFileToGallery(this, filePathOutput!!)

            // Clearing the range turns off the seekbar clamps and the polling runnable's loop for
            // the output, whose timeline differs from the input's.
            rangeStart = -1
            rangeEnd = -1

            trimmer.visibility = View.INVISIBLE
            trimmerBackground.visibility = View.INVISIBLE
            audioCheckbox.visibility = View.INVISIBLE
            introVideosCheckbox.visibility = View.INVISIBLE
            addButton.visibility = View.INVISIBLE
            resetButton.visibility = View.VISIBLE
            shareButton.visibility = View.VISIBLE
        } else {
            showGeneralError()
        }
    }

    /**
     * Only RESULT_OK results are handled; super.onActivityResult runs for every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_VIDEO_REQUEST) {
                // AddVideoActivity reports a failure through an "error" extra, and any non-null
                // value shows the error dialog.
                val error = data?.extras?.getString("error")
                if (error == null) {
                    val path = data?.extras?.getString("path")
                    // Bundle.getInt and getDouble return 0 when a key is missing, so these are
                    // null only when data or its extras are absent. The null check therefore
                    // cannot tell a missing clip duration from a real 0.
                    val rawIdRes = data?.extras?.getInt("rawIdRes")
                    val duration = data?.extras?.getDouble("videoDuration")
                    val option = data?.extras?.getString("option")
                    if (path != null && rawIdRes != null && duration != null && option != null) {
                        overlayView.visibility = View.VISIBLE
                        progressBar.visibility = View.VISIBLE
                        bePatientTextView.visibility = View.VISIBLE
                        appLogo.visibility = View.VISIBLE

                        addButton.visibility = View.INVISIBLE
                        stopPlayer()

                        // Set before the launch, so the onResume that follows this result starts
                        // no playback of the old input or output while encoding runs.
                        loadingFfmpeg = true
                        launchFfmpeg(
                            path,
                            rawIdRes,
                            duration,
                            option
                        )
                    } else {
                        showGeneralError()
                    }
                } else {
                    showGeneralError()
                }
            } else if (requestCode == PICK_VIDEO_CODE || requestCode == VIDEO_CAPTURE_CODE) {
                when (resultCode) {
                    RESULT_OK -> {
                        if (data != null && data.data != null) {
                            var selectedVideoPath: String? = null
                            val contentURI = data.data as Uri

                            // On API 30 and above the picked content is copied into internal
                            // storage and that copy's path is used; on older APIs PathManager
                            // resolves a file path from the URI.
                            selectedVideoPath =
                                // Compatible with SDK 30 of Android
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    GeneralUtil.saveInputVideoToInternalStorage(
                                        this,
                                        contentURI
                                    )
                                } else {
                                    PathManager.getPath(this, contentURI)
                                }

                            // On a null path the previous input stays in place and the error
                            // dialog is shown.
                            if (selectedVideoPath != null) {
                                fileInputPath = selectedVideoPath
                                switchToEditMode()
                            } else {
                                showGeneralError()
                            }
                        } else {
                            showGeneralError()
                            return
                        }
                    }
                    RESULT_CANCELED -> {
                    }
                    else -> showGeneralError()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The ad and view setup order matters: no lateinit view is assigned before the permission
     * check, so every later method that touches views depends on that check passing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_editor)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Without storage permissions the activity finishes before any view field is set;
        // onDestroy checks the same permission before calling stopPlayer for this reason.
        if (!GeneralUtil.hasStoragePermissions(this, REQUEST_PERMISSION)) {
            finish()
            return
        }

        adView = findViewById(R.id.editor_ad_banner)

        // The interstitial's listener drives adClosed and carries out the action chosen in
        // optionAdInterstitial once the ad closes.
        interstitialAd = InterstitialAd(this)
        interstitialAd.setAdUnitId(getString(R.string.prodInsertialAdsId))
        interstitialAd.loadAd(AdManager.getAdRequest(this))
        interstitialAd.setAdListener(object : AdListener() {
            override fun onAdLoaded() {}
            // A failed load counts as closed, so a finished FFmpeg run is not left waiting for an
            // ad that will never appear.
            override fun onAdFailedToLoad(errorCode: Int) {
                adClosed = true
                Log.d(TAG, "Error loading ads: $errorCode")
            }
            override fun onAdOpened() {
                adClosed = false
            }
            override fun onAdClicked() {}
            override fun onAdLeftApplication() {}
            // Example: with optionAdInterstitial at "share" and FFmpeg still running, adClosed
            // stays false, and the rewarded ad's close or show failure sets it to true. With
            // FFmpeg already done, adClosed becomes true and share mode starts here.
            override fun onAdClosed() {
                // The ad is gone, unless a rewarded ad now follows while FFmpeg still runs: its
                // close, or its failure to show, marks that.
                adClosed = optionAdInterstitial != "share" || !loadingFfmpeg
                when (optionAdInterstitial) {
                    "share" -> {
                        if (!loadingFfmpeg) {
                            switchToShareMode()
                        } else {
                            // While FFmpeg runs, a rewarded ad follows. When the isLoaded() check
                            // fails it is tried once more after 3000 ms on the shared handler.
                            if (rewardedAd.isLoaded()) {
                                runOnUiThread {
                                    showRewardedAd()
                                }
                            } else {
                                handler.postDelayed(object : Runnable {
                                    override fun run() {
                                        runOnUiThread {
                                            showRewardedAd()
                                        }
                                    }
                                }, 3000)
                            }
                        }
                    }
                    "camera" -> startVideoRecording()
                    "storage" -> pickFileFromStorage()
                }
                // Reloaded at once so the next reset or encoding run can show an interstitial
                // again.
                optionAdInterstitial = "share"
                interstitialAd.loadAd(AdManager.getAdRequest(this@VideoEditorActivity))
            }
        })

        // The first rewarded ad loads at startup; later ones load in showRewardedAd after each
        // close.
        rewardedAd = RewardedAd(this, getString(R.string.prodVideoEditorRewardedAdsId))
        rewardedAd.loadAd(AdManager.getAdRequest(this), adLoadCallback)

        overlayView = findViewById(R.id.editor_overlay_view)
        progressBar = findViewById(R.id.editor_progress_bar)

        videoBackground = findViewById(R.id.video_background)
        // Checked step by step, the condition is true only when the play button is invisible and
        // the current-time label is not visible, which is the state hideVideoUI leaves. In that
        // case a tap pauses and shows the controls; in any other state it starts playback and
        // hides them.
        videoBackground.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                val bundle = Bundle()
                // Controls hidden means the video is playing
                if (playButton.visibility == View.INVISIBLE &&
                    (playButton.visibility != View.INVISIBLE ||
                            currentTimeTextview.visibility != View.VISIBLE)) {
                    bundle.putString("video", "pause")
                    videoPlayerView.pause()
                    showVideoUI()
                } else {
                    bundle.putString("video", "start")
                    videoPlayerView.start()
                    hideVideoUI()
                }
                firebaseAnalytics.logEvent("VideoEditorActivity", bundle)
            }
        })

        videoPlayerView = findViewById(R.id.video_player)
        // Repeats the background's toggle so a tap on the video itself behaves the same as a tap
        // around it.
        videoPlayerView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                val bundle = Bundle()
                if (playButton.visibility == View.INVISIBLE &&
                    (playButton.visibility != View.INVISIBLE ||
                            currentTimeTextview.visibility != View.VISIBLE)) {
                    bundle.putString("video", "pause")
                    videoPlayerView.pause()
                    showVideoUI()
                } else {
                    bundle.putString("video", "start")
                    videoPlayerView.start()
                    hideVideoUI()
                }
                firebaseAnalytics.logEvent("VideoEditorActivity", bundle)
            }
        })
        // Skipped entirely while FFmpeg runs. Otherwise the seekbar max becomes the duration in
        // milliseconds and playback starts with the controls hidden. The trimmer is set up only in
        // edit mode, with a 1000 ms minimum range, ten frames per window and no extra drag space.
        // The add button is enabled again here after AddVideoActivity disabled it.
        videoPlayerView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer) {
                if (!loadingFfmpeg) {
                    seekbar.max = mp.duration
                    totalTimeTextview.text = GeneralUtil.convertMsToTime(mp.duration)
                    videoDurationTextview.text = String.format(getString(R.string.video_duration), GeneralUtil.convertMsToTime(mp.duration))
                    videoPlayerView.start()
                    hideVideoUI()

                    if (filePathOutput == null) {
                        trimmer.setVideo(File(fileInputPath))
                        trimmer.setMaxDuration(mp.duration.toLong())
                        trimmer.setMinDuration(1000)
                        trimmer.setFrameCountInWindow(10)
                        trimmer.findViewById<SlidingWindowView>(R.id.slidingWindowView)
                            .setExtraDragSpace(0f)

                        trimmer.setOnSelectedRangeChangedListener(this@VideoEditorActivity)
                        trimmer.show()
                    }

                    addButton.isEnabled = true
                }
            }
        })
        // On completion, playback restarts from rangeStart unless the user is dragging the
        // seekbar.
        videoPlayerView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(p0: MediaPlayer) {
                if (!isDragging) {
                    videoPlayerView.seekTo(rangeStart)
                    videoPlayerView.start()
                }
            }
        })

        videoOverlay = findViewById(R.id.video_overlay)
        playButton = findViewById(R.id.editor_play_button)
        // The play button only shows state; play and pause come from the video and background
        // click listeners.
        playButton.isClickable = false

        addButton = findViewById(R.id.editor_video_add_button)
        // Stays disabled until a known input size in onCreate or onPrepared enables it.
        addButton.isEnabled = false
        addButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                // Holds milliseconds until the division, then whole seconds, taken from the
                // selected range when one exists. Example: a range of 3000–71000 gives 68000, then
                // 68; with both boxes checked, 68 > 65 shows the length dialog. Truncation lets
                // 65999 ms count as 65 and pass.
                var videoDurationInSeconds =
                    videoPlayerView.duration

                if (rangeEnd > -1 && rangeStart > -1) {
                    videoDurationInSeconds = (rangeEnd - rangeStart)
                }

                videoDurationInSeconds /= 1000

                // The length limits depend on the checkboxes: 65 s with audio and intro, 75 s with
                // audio only, and none when audio is unchecked.
                if (audioCheckbox.isChecked &&
                    introVideosCheckbox.isChecked && videoDurationInSeconds > 65) {
                    val builder = AlertDialog.Builder(ContextThemeWrapper(this@VideoEditorActivity, R.style.AlertDialogStyle))
                    builder.setTitle(getString(R.string.alert_dialog_title_video_length))
                    builder.setMessage(getString(R.string.alert_dialog_message_video_length_intro))
                    builder.setPositiveButton(getString(R.string.alert_dialog_message_ok), null)
                    builder.show()
                } else if (audioCheckbox.isChecked &&
                    !introVideosCheckbox.isChecked && videoDurationInSeconds > 75) {
                    val builder = AlertDialog.Builder(ContextThemeWrapper(this@VideoEditorActivity, R.style.AlertDialogStyle))
                    builder.setTitle(getString(R.string.alert_dialog_title_video_length))
                    builder.setMessage(getString(R.string.alert_dialog_message_video_length_no_intro))
                    builder.setPositiveButton(getString(R.string.alert_dialog_message_ok), null)
                    builder.show()
                } else {
                    // Stops playback before handing over to AddVideoActivity. videoCanBeCropped is
                    // sent only when a size result exists, and is true when its third element is
                    // 1. The add button stays disabled until a later onPrepared, so repeated taps
                    // cannot open several option screens.
                    stopPlayer()
                    val intent = Intent(this@VideoEditorActivity, AddVideoActivity::class.java)
                    val widthHeightToUse = FFMPEGManager.getWidthHeightToUse(
                        width,
                        height
                    )
                    if (widthHeightToUse != null) {
                        intent.putExtra(
                            "videoCanBeCropped",
                            widthHeightToUse[2] == 1
                        )
                    }
                    startActivityForResult(intent, ADD_VIDEO_REQUEST)
                    addButton.isEnabled = false
                }
            }
        })

        resetButton = findViewById(R.id.editor_video_reset_button)
        resetButton.visibility = View.GONE
        // Every press logs a "reset" event after showing the dialog. The negative button picks
        // from storage; the positive button records with the camera and is added only when the
        // device has any camera; neutral does nothing. Each choice stores its action in
        // optionAdInterstitial and shows a loaded interstitial first, and that ad's onAdClosed
        // then carries out the action; with no ad loaded, the action runs at once.
        resetButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                val builder = AlertDialog.Builder(ContextThemeWrapper(this@VideoEditorActivity, R.style.AlertDialogStyle))
                builder.setTitle(getString(R.string.alert_dialog_title_reset))
                builder.setMessage(getString(R.string.alert_dialog_title_reset_message))
                builder.setNegativeButton(getString(R.string.alert_dialog_message_yes_storage), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        val bundle = Bundle()
                        bundle.putString("button", "reset_from_files")
                        firebaseAnalytics.logEvent("VideoEditorActivity", bundle)
                        optionAdInterstitial = "storage"
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show()
                        } else {
                            pickFileFromStorage()
                        }
                    }
                })

                builder.setNeutralButton(getString(R.string.alert_dialog_message_no), null)

                if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)){
                    builder.setPositiveButton(getString(R.string.alert_dialog_message_yes_camera), object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // Without camera permission this click records nothing, and no event
                            // is logged.
                            if (GeneralUtil.hasCameraPermission(this@VideoEditorActivity, REQUEST_PERMISSION)) {
                                val bundle = Bundle()
                                bundle.putString("button", "reset_from_camera")
                                firebaseAnalytics.logEvent("VideoEditorActivity", bundle)
                                optionAdInterstitial = "camera"
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show()
                                } else {
                                    startVideoRecording()
                                }
                            }
                        }
                    })
                }
                builder.show()

                val bundle = Bundle()
                bundle.putString("button", "reset")
                firebaseAnalytics.logEvent("VideoEditorActivity", bundle)
            }
        })

        shareButton = findViewById(R.id.editor_video_share_button)
        shareButton.visibility = View.GONE
        // The share button is visible only in share mode, where filePathOutput has been set.
        // FileProvider.getUriForFile needs the authority to match a provider declared in the
        // manifest whose paths include the output file.
        shareButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                val bundle = Bundle()
                bundle.putString("button", "share")
                firebaseAnalytics.logEvent("VideoEditorActivity", bundle)

                val newFile = File(filePathOutput)
                val uri: Uri = FileProvider.getUriForFile(
                    this@VideoEditorActivity,
                    "com.app.coffindancer.provider",
                newFile)

                val share: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT,
                        String.format(
                            getString(R.string.check_my_video),
                            getString(R.string.link_tree)
                        )
                    )
                    putExtra(Intent.EXTRA_STREAM, uri) // Add the URI with the attachment
                    type = "video/mp4"
                }
                startActivity(Intent.createChooser(share, getString(R.string.share)))
            }
        })

        seekbar = findViewById(R.id.seekbar)
        // A moved position is clamped into the trimmed range when its bounds are positive: with a
        // range of 2000–9000, dragging to 500 sets the position to 2000.
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                var progress = progress
                if (rangeStart > 0 && progress < rangeStart) {
                    progress = rangeStart
                    seekBar.progress = progress
                }
                else if (rangeEnd > 0 && progress > rangeEnd) {
                    progress = rangeEnd
                    seekBar.progress = progress
                }
                // User drags hide the play button and seek. In edit mode they seek only up to
                // rangeEnd; once the trimmer is hidden, as in share mode, any position is allowed.
                if (fromUser) {
                    playButton.visibility = View.INVISIBLE
                    if (progress <= rangeEnd || trimmer.visibility == View.INVISIBLE) {
                        videoPlayerView.seekTo(progress)
                        currentTimeTextview.text = GeneralUtil.convertMsToTime(progress)
                    }
                }
            }

            // Pausing while the seekbar is held, with isDragging set, stops the polling runnable
            // from overwriting the position the user is dragging to.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                val bundle = Bundle()
                bundle.putString("video", "seek")
                firebaseAnalytics.logEvent("VideoEditorActivity", bundle)
                isDragging = true
                videoPlayerView.pause()
            }

            // Playback is not resumed on release; the play button appears, and a tap on the video
            // starts it again.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isDragging = false
                playButton.visibility = View.VISIBLE
            }
        })

        currentTimeTextview = findViewById(R.id.current_time)
        totalTimeTextview = findViewById(R.id.total_time)
        videoDurationTextview = findViewById(R.id.video_duration)
        trimmer = findViewById(R.id.video_trimmer)
        trimmerBackground = findViewById(R.id.video_trimmer_background)
        audioCheckbox = findViewById(R.id.audio_checkbox)
        introVideosCheckbox = findViewById(R.id.intro_videos_checkbox)
        bePatientTextView = findViewById(R.id.editor_be_patient)
        appLogo = findViewById(R.id.editor_app_logo)

        val mediaController = MediaController(this)
        mediaController.setAnchorView(videoPlayerView)
        // The input path comes from the launching intent. Without it, or without a known size,
        // only the error dialog shows and the add button stays disabled.
        fileInputPath = intent.getStringExtra("filePath")

        fileInputPath?.let {
            getVideoSizes()
            videoPlayerView.setMediaController(null)
            videoPlayerView.requestFocus()

            // Both dimensions at 0 means getVideoSizes found no size.
            if (width == 0 && height == 0) {
                showGeneralError()
            } else {
                GeneralUtil.setVideoViewSize(
                    this,
                    width,
                    height,
                    videoPlayerView,
                    videoBackground,
                    videoOverlay
                )
                addButton.isEnabled = true
            }
        } ?: showGeneralError()
    }

    /**
     * The permission check matters because, without permission, onCreate returned before
     * videoPlayerView was assigned, and stopPlayer uses it.
     */
    override fun onDestroy() {
        Log.d(TAG, "TEST onDestroy")
        if (GeneralUtil.hasStoragePermissions(this, REQUEST_PERMISSION)) {
            stopPlayer()
        }
        adView?.removeAllViews()
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Stopping here also clears the polling loop, so it does not run in the background; onResume
     * starts the player again.
     */
    override fun onPause() {
        Log.d(TAG, "TEST onPause")
        stopPlayer()
        adView?.pause()
        super.onPause()
    }

    /**
     * The banner is resumed only while encoding, which is the only phase that shows it. Otherwise
     * the output plays if it exists, and the input if not; nothing plays while FFmpeg runs. Losing
     * storage permission while away finishes the activity.
     */
    override fun onResume() {
        Log.d(TAG, "TEST onResume")
        super.onResume()

        if (loadingFfmpeg) {
            adView?.resume()
        }

        if (GeneralUtil.hasStoragePermissions(this, REQUEST_PERMISSION)) {
            if (filePathOutput != null) {
                if (!loadingFfmpeg) {
                    startPlayer(filePathOutput!!)
                }
            } else {
                fileInputPath?.let {
                    if (!loadingFfmpeg) {
                        startPlayer(it)
                    }
                }
            }
        } else {
            finish()
        }
    }

    /**
     * Called repeatedly while a trimmer handle moves. It keeps the player inside the new range:
     * with a range of 5000–9000 and playback at 3000, it seeks to 5000; at 9500, it seeks to 9000.
     */
    override fun onSelectRange(start: Long, end: Long) {
        rangeStart = start.toInt()
        rangeEnd = end.toInt()
        videoDurationTextview.text = String.format(getString(R.string.video_duration), GeneralUtil.convertMsToTime(rangeEnd - rangeStart))
        if (rangeStart > videoPlayerView.currentPosition) {
            videoPlayerView.seekTo(rangeStart)
        }
        if (rangeEnd < videoPlayerView.currentPosition) {
            videoPlayerView.seekTo(rangeEnd)
        }
    }

    /**
     * Gives the final range when the drag ends and logs a trim event; unlike onSelectRange, it
     * does not move the player position.
     */
    override fun onSelectRangeEnd(start: Long, end: Long) {
        Log.d(TAG, "TEST onSelectRangeEnd")
        val bundle = Bundle()
        bundle.putString("video", "trim")
        firebaseAnalytics.logEvent("VideoEditorActivity", bundle)
        rangeStart = start.toInt()
        rangeEnd = end.toInt()
        videoDurationTextview.text = String.format(getString(R.string.video_duration), GeneralUtil.convertMsToTime((rangeEnd - rangeStart)))
    }

    /**
     * Playback pauses and the controls stay visible while a trimmer handle is being dragged.
     */
    override fun onSelectRangeStart() {
        Log.d(TAG, "TEST onSelectRangeStart")
        videoPlayerView.pause()
        showVideoUI()
    }
}
