// Stand-in for mobile-ffmpeg's Config (com.arthenica.mobileffmpeg, not served by any registry here): the return code
// that FFmpeg.execute gives on success.
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;

    private Config() {
    }
}
