package com.app.coffindancer.ffmpeg

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.app.coffindancer.R
import com.app.coffindancer.util.GeneralUtil
import com.app.coffindancer.util.SharedPreferencesManager
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.ExecuteCallback
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File

/** Builds the editor's one ffmpeg command and runs it off the main thread. */
class FFMPEGManager {
    companion object {
        /** The intro kinds, each with its bundled intro clip. */
        enum class IntroVideoType(val rawId: Int) { classic(R.raw.intro_classic), success(R.raw.intro_success) }

        /** [width, height, canCrop] of the output (1280x720 or 720x1280), or null for a size <= 0. */
        fun getWidthHeightToUse(width: Int, height: Int): IntArray? {
            if (width <= 0 || height <= 0) return null
            val size = if (width >= height) intArrayOf(1280, 720) else intArrayOf(720, 1280)
            val canCrop = if (width.toLong() * size[1] == height.toLong() * size[0]) 0 else 1
            return intArrayOf(size[0], size[1], canCrop)
        }

        /**
         * The command (without "ffmpeg") writing output as: intro (if introVideos), input from sec
         * to secEnd, end clip; each scaled to widthHeightToUse by "crop" or "fit". With audio the
         * looped music is the only sound, else each part keeps its own (silence if it has none).
         * Null when a part can't be prepared.
         */
        fun getFinalCommand(
            analytics: FirebaseAnalytics, context: Context, path: String, rawIdRes: Int, input: String,
            output: String, audio: Boolean, introVideos: Boolean, duration: Int, sec: Double,
            secEnd: Double, widthHeightToUse: IntArray, availableSec: Double, totalDuration: Double,
            option: String
        ): String? {
            fun quote(p: String) = if (p.contains(" ") && !p.startsWith("\"")) "\"$p\"" else p
            fun raw(id: Int, ext: String): String? = try {
                val file = File.createTempFile("ffmpeg_", ext, context.cacheDir)
                GeneralUtil.copy(context.resources.openRawResource(id), file)
                quote(file.absolutePath)
            } catch (e: Exception) {
                null
            }

            val type = IntroVideoType.values().firstOrNull { path.contains(it.name) } ?: IntroVideoType.values()[0]
            val end = (if (rawIdRes != -1) raw(rawIdRes, ".mp4") else if (File(path).isFile) quote(path) else null)
                ?: return null
            val intro = if (introVideos) (raw(type.rawId, ".mp4") ?: return null) else null
            val music = if (audio) (raw(R.raw.music, ".m4a") ?: return null) else null
            val watermark = if (SharedPreferencesManager.loadBoolean(context, "removeWatermark", false)) null
            else (raw(R.raw.watermark, ".png") ?: return null)

            val w = widthHeightToUse[0]
            val h = widthHeightToUse[1]
            val fill = if (option == "crop") "scale=$w:$h:force_original_aspect_ratio=increase,crop=$w:$h"
            else "scale=$w:$h:force_original_aspect_ratio=decrease:force_divisible_by=2,pad=$w:$h:(ow-iw)/2:(oh-ih)/2"
            val length = secEnd - sec
            val inputHasAudio = audio || GeneralUtil.retrieve({ it.setDataSource(input.trim('"')) }) {
                it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes"
            } == true

            val parts = listOfNotNull(intro?.let { "-i $it" }, "-ss $sec -t $length -i ${quote(input)}", "-i $end")
            val graph = StringBuilder()
            val concat = StringBuilder()
            for (i in parts.indices) {
                graph.append("[$i:v]$fill,setsar=1,fps=25,format=yuv420p[v$i];")
                concat.append("[v$i]")
                if (audio) continue
                graph.append(if (i == parts.size - 2 && !inputHasAudio) "anullsrc=r=44100:cl=stereo:d=$length[a$i];"
                else "[$i:a]aformat=sample_rates=44100:channel_layouts=stereo[a$i];")
                concat.append("[a$i]")
            }
            graph.append("${concat}concat=n=${parts.size}:v=1:a=${if (audio) "0[cv]" else "1[cv][a]"}")
            if (watermark != null) graph.append(";[cv][${parts.size + (if (audio) 1 else 0)}:v]overlay=W-w-20:H-h-20[v]")
            val inputs = parts + listOfNotNull(music?.let { "-stream_loop -1 -t $totalDuration -i $it" },
                watermark?.let { "-i $it" })

            val bundle = Bundle()
            bundle.putString("intro_type", type.name)
            bundle.putString("resize_video_option", option)
            analytics.logEvent("FFMPEG", bundle)

            return "-y ${inputs.joinToString(" ")} -filter_complex \"$graph\"" +
                " -map [${if (watermark != null) "v" else "cv"}] -map ${if (audio) "${parts.size}:a" else "[a]"}" +
                " -c:v libx264 -preset ultrafast -pix_fmt yuv420p -c:a aac -movflags +faststart -shortest ${quote(output)}"
        }

        /** Runs the command on a background thread; callback gets rc and output on the main looper. */
        fun executeAsync(callback: ExecuteCallback, command: String) {
            Thread {
                val rc = FFmpeg.execute(command)
                val output = Config.getLastCommandOutput()
                Handler(Looper.getMainLooper()).post { callback.apply(rc, output) }
            }.start()
        }
    }
}
