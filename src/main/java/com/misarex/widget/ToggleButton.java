/*
 * Draws an on/off switch from two bitmaps and changes its state by touch. The view takes its size
 * from the background bitmap. The knob is drawn at the left or right edge according to the state,
 * or follows the finger while a touch is in progress. On release the state comes from which half
 * of the background the finger is over, and the listener hears only of real changes.
 * setToggleState changes the state silently.
 */
package com.misarex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.misarex.activity.R;

public class ToggleButton extends View {

    private OnToggleStateChangeListener mOnToggleStateChangeListener;
    private boolean currentState = false;            //当前开关的状态
    private boolean isSliding = false;
    private int currentX;                                            //当前手指触摸的x轴坐标
    private Bitmap background;
    private Bitmap slideBackground;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmap();
    }

    private void initBitmap() {
        background = BitmapFactory.decodeResource(getResources(), R.drawable.switch_background);
        slideBackground = BitmapFactory.decodeResource(getResources(), R.drawable.slide_button_background);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size comes from the background bitmap alone, whatever width and height the layout
        // asks for.
        setMeasuredDimension(background.getWidth(), background.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制背景
        canvas.drawBitmap(background, 0, 0, null);
        if (isSliding) {//手指是在滑动的过程
            //控制滑块不要出界
            int left = currentX - slideBackground.getWidth() / 2;
            // The knob is centred on the finger, then clamped inside the background. With a
            // 100-wide background and a 40-wide knob, a finger at x=90 gives left 70, clamped to
            // 60, and a finger at x=10 gives -10, clamped to 0.
            if (left < 0)
                left = 0;
            else if (left > background.getWidth() - slideBackground.getWidth())
                left = background.getWidth() - slideBackground.getWidth();
            if (left > background.getWidth() / 2) {
                canvas.drawBitmap(slideBackground, left, 0, null);
            } else {
                canvas.drawBitmap(slideBackground, left, 0, null);
            }

        } else {
            if (currentState) {//根据开关的状态来决定滑块画在左边还是右边。
                int left = background.getWidth() - slideBackground.getWidth();
                canvas.drawBitmap(slideBackground, left, 0, null);
            } else {

                canvas.drawBitmap(slideBackground, 0, 0, null);
            }

        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentX = (int) event.getX();
                isSliding = true;
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = (int) event.getX();
                break;
            case MotionEvent.ACTION_UP:
                isSliding = false;
                currentX = (int) event.getX();
                boolean nowState;
                // The decision uses the finger position, not the knob. With a width of 100, a
                // release at x=50 gives off, and x=51 gives on.
                if (currentX > background.getWidth() / 2)//当手指松开时，根据当前的位置，设置开关应该处于的状态
                    nowState = true;
                else
                    nowState = false;
                //如果当前的状态与原来的状态不同,状态触发改变
                if (currentState != nowState) {
                    // The listener is called before currentState is updated, so getToogleState
                    // inside the callback still returns the old state.
                    if (mOnToggleStateChangeListener != null)
                        //调用接口中的方法来传递当前状态
                        mOnToggleStateChangeListener.onToggleStateChange(nowState);
                }
                currentState = nowState;


                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture: the knob goes back to the current state.
                isSliding = false;
                break;


        }
        // A redraw follows every event. Returning true keeps the rest of the gesture coming to
        // this view.
        invalidate();
        return true;
    }

    /**
     * This sets the state without notifying the listener or calling invalidate, so the knob moves
     * only at the next redraw.
     */
    public void setToggleState(boolean state) {
        currentState = state;
    }

    public boolean getToogleState() {
        return currentState;
    }

    public void setOnToggleStateChangeListener(OnToggleStateChangeListener onToggleStateChangeListener) {
        mOnToggleStateChangeListener = onToggleStateChangeListener;
    }

}
