/*
 * Callback receiving a toggle's new on/off state after a user gesture changes it.
 */
package com.misarex.widget;

public interface OnToggleStateChangeListener {
    //抽象方法
    public void onToggleStateChange(boolean currentState);
}
