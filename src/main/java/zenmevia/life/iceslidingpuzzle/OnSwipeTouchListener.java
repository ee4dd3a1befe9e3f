/*
 * Turns fling gestures on a view into one of four moves on the Game activity. The constructor
 * installs itself as the view's touch listener, and every touch passes to a GestureDetector whose
 * listener decides the direction. The context must be a Game: onFling reads its busy flags and the
 * swipe methods call its move methods, so any other context fails the cast. After Game has moved,
 * an optional onSwipeListener gets the same direction.
 */
package zenmevia.life.iceslidingpuzzle;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    onSwipeListener onSwipe;
    Context context;

    /**
     * Building the object is enough to activate it, because it registers itself on the given view.
     */
    OnSwipeTouchListener(Context ctx, View view) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
        view.setOnTouchListener(this);
        context = ctx;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * The distance threshold is in pixels and the velocity threshold is in pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on the down event makes the detector keep tracking the gesture;
            // without it, no fling would be reported.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // Swipes are ignored while the game is busy (hint, transition, portal, level up)
            if (!((Game) context).hintStart && !((Game) context).next && ((Game) context).zoomInStartEnd &&
                    !((Game) context).startPortal && !((Game) context).levelUp) {
                // Any exception is printed and the fling is reported as not handled.
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    // The dominant axis decides: diffX 150 and diffY -80 is horizontal, and with
                    // speed over 100 it becomes a right swipe; equal distances count as vertical.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                            result = true;
                        }
                    } else {
                        if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                            // Screen y grows downward, so a positive diffY is a swipe toward the
                            // bottom.
                            if (diffY > 0) {
                                onSwipeBottom();
                            } else {
                                onSwipeTop();
                            }
                            result = true;
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * Game moves first, then the optional listener is told.
     */
    void onSwipeRight() {
        ((Game) context).toRight();
        if (onSwipe != null) {
            onSwipe.swipeRight();
        }
    }

    void onSwipeLeft() {
        ((Game) context).toLeft();
        if (onSwipe != null) {
            onSwipe.swipeLeft();
        }
    }

    void onSwipeTop() {
        ((Game) context).toUp();
        if (onSwipe != null) {
            onSwipe.swipeTop();
        }
    }

    void onSwipeBottom() {
        ((Game) context).toDown();
        if (onSwipe != null) {
            onSwipe.swipeBottom();
        }
    }

    /**
     * Set onSwipe to be notified after each accepted swipe; leaving it null simply skips the
     * callback.
     */
    interface onSwipeListener {
        void swipeRight();

        void swipeLeft();

        void swipeTop();

        void swipeBottom();
    }

}
