/*
 * Implements a touch listener that swallows every touch on the view it is attached to, keeping the
 * event from reaching other handlers. It holds the owning SmartAppActivity, but onTouch does not
 * read it.
 */
package kr.co.mimetor.happynewyear.core.activitiy;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {

    final SmartAppActivity activity;

    ConsumeTouchListener(final SmartAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Returning true marks each event as handled, so click and scroll handling never sees it.
        return true;
    }
}
