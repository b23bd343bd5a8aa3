/*
 * Downloads a JSON list into a new temporary file and hands back that file's path, as a
 * ProgressTask that never reports progress. The source URL is read from the system property
 * video_list_url, with a fixed default when it is unset. Every failure is logged and turned into
 * an empty string, so callers check for "" instead of catching exceptions.
 */
package com.app.coffindancer.network;

import android.util.Log;

import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;

public final class BackgroundOperationJsonList extends ProgressTask<Integer, String> {

    @Override
    public String runTask(@NotNull Function1<? super Integer, Unit> progressToken) {
        String filePath = this.download();
        // Maps a null from download to "", the same value download returns on failure.
        return filePath != null ? filePath : "";
    }

    private final String download() {
        String jsonFilePath;
        String url = System.getProperty("video_list_url", "https://media-bucket.example/video_list.json");
        // Try-with-resources closes the network stream even when creating the temp file or copying
        // throws.
        try (InputStream fromUrl = new URL(url).openStream()) {
            // The suffix has no leading dot, so the name ends in json right after the random part,
            // such as list123json.
            File tempFiles = File.createTempFile("list", "json");
            try (FileOutputStream intoPath = new FileOutputStream(tempFiles)) {
                // Copies in 8192-byte chunks until the stream ends.
                ByteStreamsKt.copyTo(fromUrl, intoPath, 8192);
                Log.d("JsonList", "Json file stored correctly");
                jsonFilePath = tempFiles.getPath();
            }
        } catch (UnknownHostException exc) {
            exc.printStackTrace();
            jsonFilePath = "Error during json file download: UnknownHostException";
            Log.d("JsonList", jsonFilePath);
            // The error text only goes to the log; the caller receives "".
            return "";
        } catch (Exception exc) {
            exc.printStackTrace();
            jsonFilePath = "Error during json file download: Exception";
            Log.d("JsonList", jsonFilePath);
            return "";
        }
        return jsonFilePath;
    }
}
