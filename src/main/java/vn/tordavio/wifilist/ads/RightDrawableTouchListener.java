/*
 * Detects presses on the right compound drawable (index 2). For example, width 500, paddingRight
 * 20, drawable width 40 and threshold 10 accept x from 430 to 490, across the padded height
 * widened by 10.
 */
package vn.tordavio.wifilist.ads;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

public abstract class RightDrawableTouchListener extends DrawableTouchListener{

    public RightDrawableTouchListener(TextView view){
        super(view, 2);
    }

    @Override
    public boolean isTouchOnDrawable(int x, int y, View v, Rect bounds, int threshold) {
        return x >= (v.getWidth() - v.getPaddingRight() - bounds.width() - threshold)
                && x <= (v.getWidth() - v.getPaddingRight() + threshold)
                && y >= v.getPaddingTop() - threshold
                && y <= v.getHeight() - v.getPaddingBottom() + threshold;
    }
}
