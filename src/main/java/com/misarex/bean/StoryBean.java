package com.misarex.bean;

import java.io.Serializable;

/** A story: its title, the ".png" naming its picture drawable, and its text. */
public class StoryBean implements Serializable {
    private String title;
    private String picture;
    private String content;

    public StoryBean(String title, String picture, String content) {
        this.title = title;
        this.picture = picture;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public String getContent() {
        return content;
    }
}
