// Stand-in for hari.bounceview.BounceView (outside code not served by the registries here): press animation only.
package hari.bounceview;

import android.view.MotionEvent;
import android.view.View;

public class BounceView {

    private static final float PRESSED_SCALE = 0.9f;
    private static final long DURATION = 100;

    /**
     * Shrinks the view while it is pressed and brings it back on release. The listener returns
     * false, so the view still gets its clicks; a later setOnTouchListener on the view replaces it.
     */
    public static void addAnimTo(View view) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
                    break;
            }
            return false;
        });
    }
}
