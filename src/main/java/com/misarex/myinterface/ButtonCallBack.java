/*
 * Callback for a two-button choice, passing data to the left or right handler.
 */
package com.misarex.myinterface;

public interface ButtonCallBack<T> {

    void leftButton(T data);

    void rightButton(T data);

}
