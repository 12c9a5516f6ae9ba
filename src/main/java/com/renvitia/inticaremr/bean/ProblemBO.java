/*
 * One questionnaire item: its title, the answer options and the chosen answer.
 */
package com.renvitia.inticaremr.bean;

import java.util.List;

/**
 * One questionnaire item; checked is the 1-based chosen answer, 0 for none.
 */
public class ProblemBO {

    private String title;
    private List<String> answer;
    /**
     * With answers [A, B, C], choosing B stores 2, and getAnswer().get(checked - 1) returns B;
     * check for 0 before subtracting.
     */
    private int checked;

    public String getTitle() {
        return title;
    }

    public List<String> getAnswer() {
        return answer;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }
}
