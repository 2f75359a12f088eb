package in.alnovo.volvocustomer.custom;

import android.view.MotionEvent;
import android.view.View;

/**
 * Counts taps on a view. Each tap must come within TAP_INTERVAL ms of the one before it, or the
 * count starts again at that tap; when it reaches touches, onTouchesCompleted is called and the
 * count starts over.
 */
public abstract class ContinuousTouchListener implements View.OnTouchListener {

    private static final long TAP_INTERVAL = 1000;

    private final int touches;
    private int count = 0;
    private int completedAttempts = 0;
    private long lastTapTime;

    public ContinuousTouchListener(int touches, View view) {
        this.touches = touches;
        view.setOnTouchListener(this);
    }

    /**
     * completedAttempt counts the series finished on this view so far, starting at 1.
     */
    public abstract void onTouchesCompleted(View view, int completedAttempt);

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A tap is counted on its ACTION_DOWN: returning false below means a view that is not
        // clickable gets no further events of the same touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            count = (count > 0 && event.getEventTime() - lastTapTime <= TAP_INTERVAL) ? count + 1 : 1;
            lastTapTime = event.getEventTime();
            if (count >= touches) {
                count = 0;
                onTouchesCompleted(view, ++completedAttempts);
            }
        }
        // The view keeps its own touch handling.
        return false;
    }
}
