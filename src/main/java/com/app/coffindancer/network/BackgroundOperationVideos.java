/*
 * Downloads each URL in a list, in order, into its own temporary file and returns all the
 * resulting paths as one comma-joined string. Before each download the callback receives that
 * URL's index. Every entry, including the first, is preceded by a comma, and a failed download
 * adds an empty entry: for URLs a and b where b fails, the result is ",<path of a>,". An empty
 * list yields "".
 */
package com.app.coffindancer.network;

import android.util.Log;

import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

public final class BackgroundOperationVideos extends ProgressTask<Integer, String> {
    private List<String> videoListToDownload;

    public BackgroundOperationVideos(@NotNull List<String> list) {
        super();
        this.videoListToDownload = list;
    }

    @Override
    @NotNull
    public String runTask(@NotNull Function1<? super Integer, Unit> progressToken) {
        String joinedPaths = "";

        for(int i = 0; i < this.videoListToDownload.size(); ) {

            // The index is zero-based and reported before the download starts, so the last value
            // reported is size minus one.
            progressToken.invoke(i);
            String downloadOutput = this.download(this.videoListToDownload.get(i));
            // A failed download returns "", so it still adds a comma and leaves an empty slot in
            // the result.
            if (downloadOutput != null) {
                joinedPaths = joinedPaths + ("," + downloadOutput);
            }
            ++i;
        }

        return joinedPaths;
    }

    private final String download(String url) {
        String firstpath;
        String filePath;
        // A malformed URL, or a last path segment too short to be a temp-file prefix (fewer than
        // three characters, including the empty segment after a trailing slash), throws and is
        // caught below as Exception, giving "".
        try (InputStream from = (new URL(url)).openStream()) {
            // the temp file is named after the last path segment of the URL
            File tempFiles = File.createTempFile(StringsKt.split(url, new String[]{"/"}, false, 0).get(StringsKt.split(url, new String[]{"/"}, false, 0).size() - 1), "mp4");
            try (FileOutputStream into = new FileOutputStream(tempFiles)) {
                ByteStreamsKt.copyTo(from, into, 8192);
                StringBuilder stringMessage = new StringBuilder();
                stringMessage.append(url).append(" correctly downloaded");
                Log.d("VideoDownload", stringMessage.toString());
                filePath = tempFiles.getPath();
            }
        } catch (UnknownHostException exc) {
                exc.printStackTrace();
                firstpath = "Error:: UnknownHostException";
                Log.d("VideoDownload", firstpath);
                // The error text only goes to the log; the caller receives "".
                return "";
        } catch (Exception exc) {
                exc.printStackTrace();
                firstpath = "Error:: Exception";
                Log.d("VideoDownload", firstpath);
                return "";
        }
        // Reached only when the copy succeeded and both streams closed.
        return filePath;
    }
}
