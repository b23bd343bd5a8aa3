/*
 * Tests GeneralUtil under Robolectric: clock formatting of milliseconds, and how the saved list
 * file and the cached-clip preference set the list version and which URLs still need downloading.
 */
package com.app.coffindancer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GeneralUtilTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void msAreShownAsMinutesAndSeconds() {
        // 65000 ms is 1 min 5 s; 999 ms is under a second and rounds down to zero.
        assertEquals("01:05", GeneralUtil.Companion.convertMsToTime(65000));
        assertEquals("00:00", GeneralUtil.Companion.convertMsToTime(999));
    }

    @Test
    public void onlyListedClipsWithoutAFileOnDiskStillNeedDownloading() throws Exception {
        assertEquals(-1, GeneralUtil.Companion.getVersionJsonFile(app));
        assertTrue(GeneralUtil.Companion.getVideoListFromJsonFile(app).isEmpty());

        File list = File.createTempFile("list", "json");
        Files.write(list.toPath(), "{\"version\": 7, \"videos\": [\"http://h/a/one.mp4\", \"http://h/a/two.mp4\", \"http://h/a/three.mp4\"]}".getBytes());
        // Temp names are prefix, random digits, suffix, so this file begins with one.mp4 but isn't
        // exactly one.mp4.
        File one = File.createTempFile("one.mp4", "mp4");
        SharedPreferencesManager.Companion.save(app, "video_list_json", list.getPath());
        // Empty entries and a never-created path shaped like a temp name for two.mp4 must not mark
        // two as downloaded.
        SharedPreferencesManager.Companion.save(app, "cached_videos", "," + one.getPath() + ",," + new File(one.getParent(), "two.mp4123mp4"));

        assertEquals(7, GeneralUtil.Companion.getVersionJsonFile(app));
        assertEquals(java.util.Arrays.asList("http://h/a/two.mp4", "http://h/a/three.mp4"), GeneralUtil.Companion.getVideoListFromJsonFile(app));

        Files.write(list.toPath(), "not json".getBytes());
        // Unparsable list content falls back to -1 and an empty list, as when no list is saved.
        assertEquals(-1, GeneralUtil.Companion.getVersionJsonFile(app));
        assertEquals(Collections.emptyList(), GeneralUtil.Companion.getVideoListFromJsonFile(app));
    }
}
