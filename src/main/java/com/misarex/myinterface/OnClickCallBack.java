/*
 * Single-method callback that receives the text of a click.
 */
package com.misarex.myinterface;

public interface OnClickCallBack {
    void onClick(String text);
}
