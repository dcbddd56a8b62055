/*
 * Static wrappers that each make exactly one platform call on the arguments they get and hand back
 * its result unchanged. Keeping them together means callers reach these newer APIs only after
 * their own SDK-level check. The methods share no state, so they can be called in any order.
 */
package androidx.tracing;

import android.media.MediaCodecInfo;
import android.media.MediaParser.InputReader;
import android.webkit.TracingConfig;

import androidx.media3.ui.DefaultTimeBar;

import java.util.List;

/**
 * Each method wraps one call to a platform API that older Android releases lack, so callers must
 * check the device SDK level first or the call fails at run time.
 */
public final class PlatformApiCalls {
    public static void m_3() {
    }

    public static void m$1() {
    }

    public static int read(InputReader inputReader, byte[] buffer, int offset, int length) throws java.io.IOException {
        // Returns the count of bytes read, or -1 at end of input.
        return inputReader.read(buffer, offset, length);
    }

    /**
     * The platform reports -1 here when the total length of the input is unknown, so callers treat
     * a negative value as "length unknown".
     */
    public static long getLength(InputReader inputReader) {
        return inputReader.getLength();
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint newPerformancePoint(int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    /**
     * Throws ClassCastException when object is not an InputReader.
     */
    public static InputReader asInputReader(Object object) {
        return (InputReader) object;
    }

    /**
     * Each call returns a new builder with nothing set on it yet.
     */
    public static TracingConfig.Builder newTracingConfigBuilder() {
        return new TracingConfig.Builder();
    }

    /**
     * The list is passed through as given; the rects are in the time bar's own coordinates.
     */
    public static void setSystemGestureExclusionRects(DefaultTimeBar defaultTimeBar, List list) {
        defaultTimeBar.setSystemGestureExclusionRects(list);
    }
}
