// Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica.mobileffmpeg, not served by any registry here): hands the
// arguments to the machine's `ffmpeg` program (Debian's, installed by .ci/run) and returns its exit code, 0 on
// success as the library's RETURN_CODE_SUCCESS. `-nostdin` keeps it from waiting on a question, as the library
// never asks one; its output goes to the log.
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final String TAG = "mobile-ffmpeg";

    private FFmpeg() {
    }

    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = output.readLine()) != null; ) Log.d(TAG, line);
            }
            return process.waitFor();
        } catch (IOException ex) {
            Log.e(TAG, "ffmpeg could not run", ex);
            return 1;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return 255; // the library's RETURN_CODE_CANCEL
        }
    }
}
