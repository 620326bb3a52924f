package com.misarex.bean;

import java.io.Serializable;

/** A help question and its answer; an answer naming a ".png" is shown as that drawable. */
public class HelpBean implements Serializable {
    private String question;
    private String answer;

    public HelpBean(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
