/*
 * Read-only question list item: id, text, date, two T/F flags and its type tags.
 */
package com.renvitia.inticaremr.bean;

import java.util.List;

/**
 * A question in the list; answered and finish are "T" or "F".
 */
public class MainQuestionBO {

    private String id;
    private String content;
    private String date;
    /**
     * answered and finish are strings, so compare them with "T" using equals, not ==, and allow
     * for null.
     */
    private String answered;
    private String finish;
    private List<MainQuestionTypeBO> types;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getAnswered() {
        return answered;
    }

    public String getFinish() {
        return finish;
    }

    public List<MainQuestionTypeBO> getTypes() {
        return types;
    }
}
