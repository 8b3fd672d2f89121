/*
 * Touch listener base that reacts to presses on one compound drawable of a TextView: the
 * constructor picks the drawable, and subclasses supply the hit test and the click action.
 */
package vn.tordavio.wifilist.ads;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public abstract class DrawableTouchListener implements View.OnTouchListener{
    private final int threshold;
    private Drawable drawable = null;

    public DrawableTouchListener(TextView view, int drawableIndex){
        // Default touch slop of 10 pixels around the drawable.
        this(view, drawableIndex, 10);
    }

    public DrawableTouchListener(TextView view, int drawableIndex, int threshold){
        this.threshold = threshold;

        Drawable [] drawables = view.getCompoundDrawables();
        // The index follows getCompoundDrawables order: left, top, right, bottom. The drawable is
        // captured once, so a missing one disables the listener and later changes go unseen.
        if( drawables !=null && drawables.length == 4)
            this.drawable = drawables[drawableIndex];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is tested; returning false leaves the event to the view's normal
        // handling.
        if( event.getAction() == MotionEvent.ACTION_DOWN && drawable !=null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if( isTouchOnDrawable(x, y, v, drawable.getBounds(), threshold))
                return onDrawableClicked();
        }
        return false;
    }

    public abstract boolean isTouchOnDrawable(int x, int y, View v, Rect bounds, int threshold);
    public abstract boolean onDrawableClicked();
}
