// Stands in for mobile-ffmpeg's Config (the library is not served); FFmpeg runs Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class Config {
    public static final String TAG = "mobile-ffmpeg";
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    static volatile String lastCommandOutput = "";

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    public static void printLastCommandOutput(int priority) {
        Log.println(priority, TAG, lastCommandOutput);
    }
}
