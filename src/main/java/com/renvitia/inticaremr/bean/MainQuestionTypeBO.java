/*
 * Read-only single type tag of a question, carried as one string value.
 */
package com.renvitia.inticaremr.bean;

/**
 * One type tag of a question.
 */
public class MainQuestionTypeBO {

    private String value;

    public String getValue() {
        return value;
    }
}
