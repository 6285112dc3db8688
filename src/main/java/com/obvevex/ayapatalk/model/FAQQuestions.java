package com.obvevex.ayapatalk.model;

/**
 * One FAQ row; clicked tells whether its answer is shown.
 */
public class FAQQuestions {
    private String title;
    /**
     * Starts closed, so the answer stays hidden until setClicked(true).
     */
    private boolean clicked = false;

    public FAQQuestions(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean getClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
