// Stands in for mobile-ffmpeg's FFmpeg (the library is not served): runs Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

import java.util.ArrayList;
import java.util.List;

public class FFmpeg {
    /** Runs ffmpeg with the command's words (double quotes group words and are removed). */
    public static int execute(String command) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        StringBuilder word = new StringBuilder();
        boolean quoted = false, inWord = false;
        for (char c : command.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                inWord = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (inWord) args.add(word.toString());
                word.setLength(0);
                inWord = false;
            } else {
                word.append(c);
                inWord = true;
            }
        }
        if (inWord) args.add(word.toString());
        try {
            // Unlike mobile-ffmpeg, which runs FFmpeg inside the app, this starts an ffmpeg
            // program found on PATH; a failed start gives 1.
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            process.getOutputStream().close();
            Config.lastCommandOutput = new String(process.getInputStream().readAllBytes());
            return process.waitFor();
        } catch (Exception e) {
            Config.lastCommandOutput = e.toString();
            return 1;
        }
    }
}
