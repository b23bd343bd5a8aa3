// Stand-in for the video trimmer library's sliding window, which is not served here: the view's
// width stands for the whole video, and two draggable edges bound the selected range (ms).
package idv.luchafang.videotrimmer.slidingwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import idv.luchafang.videotrimmer.VideoTrimmerView;

public class SlidingWindowView extends View {
    private static final int COLOR = 0xFFFFC107;

    private final Paint paint = new Paint();
    private final float edgeWidth = 12 * getResources().getDisplayMetrics().density;
    private float extraDragSpace;
    private long duration, minDuration, maxDuration, start, end;
    private VideoTrimmerView.OnSelectedRangeChangedListener listener;
    private int grabbed; // 0 none, 1 start edge, 2 end edge

    public SlidingWindowView(Context context) {
        super(context);
    }

    public SlidingWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExtraDragSpace(float px) {
        extraDragSpace = px;
    }

    /** Sets the window over the whole video (0..duration ms). */
    public void configure(long duration, long min, long max, VideoTrimmerView.OnSelectedRangeChangedListener listener) {
        this.duration = duration;
        this.minDuration = Math.min(min, duration);
        this.maxDuration = Math.max(max, minDuration);
        this.listener = listener;
        start = 0;
        end = Math.min(duration, maxDuration);
        invalidate();
    }

    private float toX(long ms) {
        return duration == 0 ? 0 : ms * (float) getWidth() / duration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (duration == 0) {
            return;
        }
        float xs = toX(start), xe = toX(end), h = getHeight();
        paint.setColor(COLOR & 0x40FFFFFF);
        canvas.drawRect(xs, 0, xe, h, paint);
        paint.setColor(COLOR);
        canvas.drawRect(xs, 0, Math.min(xs + edgeWidth, xe), h, paint);
        canvas.drawRect(Math.max(xe - edgeWidth, xs), 0, xe, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (duration == 0 || getWidth() == 0) {
                    return false;
                }
                float reach = edgeWidth + extraDragSpace;
                float ds = Math.abs(x - toX(start)), de = Math.abs(x - toX(end));
                grabbed = Math.min(ds, de) > reach ? 0 : (ds < de ? 1 : 2);
                if (grabbed == 0) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onSelectRangeStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (grabbed == 0) {
                    return false;
                }
                long ms = Math.round(Math.max(0, Math.min(x, getWidth())) * duration / getWidth());
                if (grabbed == 1) {
                    start = Math.max(Math.max(0, end - maxDuration), Math.min(ms, end - minDuration));
                } else {
                    end = Math.min(Math.min(duration, start + maxDuration), Math.max(ms, start + minDuration));
                }
                invalidate();
                if (listener != null) {
                    listener.onSelectRange(start, end);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (grabbed == 0) {
                    return false;
                }
                grabbed = 0;
                if (listener != null) {
                    listener.onSelectRangeEnd(start, end);
                }
                return true;
            default:
                return grabbed != 0;
        }
    }
}
