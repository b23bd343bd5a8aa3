// Stands in for mobile-ffmpeg's execute callback (the library is not served here).
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(int rc, String output);
}
