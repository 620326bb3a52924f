package com.misarex.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be limited by setTouchEnabled.
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    float xs = 0,ys = 0,xm = 0,ym = 0;
    private boolean enabled = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enabled) {
            return super.onTouchEvent(event);
        } else {
            // While disabled, a move is passed on only if x rose since the last event. Say DOWN is
            // at 100: a MOVE to 120 passes (+20), and a later MOVE to 110 is dropped (-10). DOWN
            // and UP always pass.
            // only a leftward/stationary move is swallowed while disabled
            boolean passOn = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xs  = event.getX();//相对于当前显示的ViewPager的横坐标
                    ys = event.getY();//相对于当前显示的ViewPager的纵坐标
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    xm = event.getX();//相对于当前显示的ViewPager的横坐标
                    ym = event.getY();//相对于当前显示的ViewPager的纵坐标
                    if ((xm - xs > 0))
                        passOn = true;
                    else
                        passOn = false;
                    // This resets the baseline, so each move is judged against the previous event
                    // rather than the first DOWN.
                    xs  = event.getX();//相对于当前显示的ViewPager的横坐标
                    ys = event.getY();//相对于当前显示的ViewPager的纵坐标
                    break;
                default:
                    break;
            }
            if(passOn)
                return super.onTouchEvent(event);
            else
                return false;
        }
    }

    /**
     * Passing true restores plain ViewPager touch handling.
     */
    public void setTouchEnabled(boolean enabled){
        this.enabled = enabled;
    }
}
