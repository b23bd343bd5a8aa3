/*
 * Tests the two background fetchers against a local MediaBucketServer that serves stub clips. The
 * list fetcher returns the path of a temp file holding the fetched list, or an empty string when
 * the URL cannot be reached. The video fetcher passes each clip's index to its progress callback
 * in order and joins the per-clip paths with commas, leaving an empty entry for a clip that
 * failed.
 */
package com.app.coffindancer.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import mediabucket.MediaBucketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundOperationTest {
    /**
     * Port 1 on loopback normally has no listener, so connecting to it fails quickly and drives
     * the failure paths.
     */
    private static final String UNREACHABLE = "http://127.0.0.1:1/nothing.mp4";

    @Test
    public void theListIsStoredInATempFileOrEmptyWhenUnreachable() throws Exception {
        // The second argument is the version the server reports, which is why the stored list must
        // begin with version 5.
        MediaBucketServer server = MediaBucketServer.start(new File("stubs/mediabucket/clips"), 5);
        try {
            // The list fetcher takes its URL from this system property, and the finally block
            // clears it so no later test sees a leftover value.
            System.setProperty("video_list_url", server.listUrl());
            String path = new BackgroundOperationJsonList().runTask(progress -> null);
            assertTrue(new String(Files.readAllBytes(new File(path).toPath())).startsWith("{\"version\": 5"));
            System.setProperty("video_list_url", UNREACHABLE);
            assertEquals("", new BackgroundOperationJsonList().runTask(progress -> null));
        } finally {
            server.stop();
            System.clearProperty("video_list_url");
        }
    }

    @Test
    public void eachClipIsFetchedInOrderWithAnEmptyEntryForAFailure() throws Exception {
        File clips = new File("stubs/mediabucket/clips");
        MediaBucketServer server = MediaBucketServer.start(clips, 1);
        try {
            // Builds the clip URL from the list URL, which relies on the server serving clips next
            // to video_list.json.
            String clip = server.listUrl().replace("video_list.json", "classic_dance.mp4");
            List<Integer> progress = new ArrayList<>();
            String paths = new BackgroundOperationVideos(Arrays.asList(clip, UNREACHABLE)).runTask(index -> {
                progress.add(index);
                return null;
            });
            // A limit of -1 keeps trailing empty strings, so the result ",path," splits into three
            // entries: an empty entry before the leading comma, the first clip, and the empty
            // entry for the failed clip.
            String[] entries = paths.split(",", -1);
            assertEquals(Arrays.asList(0, 1), progress);
            assertEquals(3, entries.length);
            assertEquals("", entries[0] + entries[2]);
            // The downloaded name only starts with the clip name, because temp file naming adds
            // characters after it; the length check shows the whole clip was written.
            assertTrue(new File(entries[1]).getName().startsWith("classic_dance.mp4"));
            assertEquals(new File(clips, "classic_dance.mp4").length(), new File(entries[1]).length());
        } finally {
            server.stop();
        }
    }
}
