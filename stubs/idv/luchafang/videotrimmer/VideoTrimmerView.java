// Stand-in for the video trimmer library's view, which is not served here: it keeps the video
// settings and hands the range to its SlidingWindowView child, which does the dragging.
package idv.luchafang.videotrimmer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import idv.luchafang.videotrimmer.slidingwindow.SlidingWindowView;

import java.io.File;

public class VideoTrimmerView extends FrameLayout {

    /** Range listener; all values are milliseconds. */
    public interface OnSelectedRangeChangedListener {
        void onSelectRangeStart();

        void onSelectRange(long start, long end);

        void onSelectRangeEnd(long start, long end);
    }

    private long maxDuration;
    private long minDuration;
    private OnSelectedRangeChangedListener listener;

    public VideoTrimmerView(Context context) {
        super(context);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in draws no frames, so the video itself is not read. */
    public void setVideo(File video) {
    }

    public void setMaxDuration(long ms) {
        maxDuration = ms;
    }

    public void setMinDuration(long ms) {
        minDuration = ms;
    }

    /**
     * Unlike the library, which fills the window with this many thumbnails, the count is ignored
     * here.
     */
    public void setFrameCountInWindow(int count) {
    }

    public void setOnSelectedRangeChangedListener(OnSelectedRangeChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the window over the whole video and reports that range. */
    public void show() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SlidingWindowView) {
                ((SlidingWindowView) child).configure(maxDuration, minDuration, maxDuration, listener);
                break;
            }
        }
        if (listener != null) {
            listener.onSelectRangeEnd(0, maxDuration);
        }
    }
}
