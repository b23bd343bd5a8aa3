package com.app.coffindancer.network

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.app.coffindancer.util.GeneralUtil
import com.app.coffindancer.util.SharedPreferencesManager

class NetworkUtil {
    companion object {
        fun hasInternetConnection(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return manager.activeNetworkInfo?.isConnected == true
        }

        /**
         * Off the main thread: fetches the video list and stores its path; with downloadVideos, also
         * fetches each listed clip not yet on disk, adds the paths to "cached_videos" and stores the
         * list's version. The listener hears progress and the finish on the main thread.
         */
        fun downloadJsonFile(context: Context, downloadVideos: Boolean, listener: NetworkListener?) {
            val appContext = context.applicationContext
            val mainHandler = Handler(Looper.getMainLooper())
            Thread {
                val jsonPath = BackgroundOperationJsonList().runTask { }
                if (jsonPath.isNotEmpty()) {
                    SharedPreferencesManager.save(appContext, "video_list_json", jsonPath)
                }
                if (downloadVideos) {
                    val videos = GeneralUtil.getVideoListFromJsonFile(appContext)
                    val paths = BackgroundOperationVideos(videos).runTask { index ->
                        mainHandler.post { listener?.onDownloadProgress(index + 1, videos.size) }
                    }
                    val cached = SharedPreferencesManager.loadString(appContext, "cached_videos") ?: ""
                    SharedPreferencesManager.save(appContext, "cached_videos", cached + paths)
                    SharedPreferencesManager.save(appContext, "version_json_file", GeneralUtil.getVersionJsonFile(appContext))
                }
                mainHandler.post { listener?.onDownloadFinished() }
            }.start()
        }
    }
}
