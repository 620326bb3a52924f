/*
 * Holds one option's text and its checked flag. Nothing here keeps the other options unchecked
 * when one is set.
 */
package com.misarex.bean;

/** One row of a single-choice list. */
public class DialogSelectBean {
    private String content;
    private boolean ischecked;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }
}
