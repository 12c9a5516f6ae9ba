/*
 * Holds a single finish value as a String, null until set, with no parsing or check.
 */
package com.renvitia.inticaremr.bean;

public class QuestionBO {
    private String finish;

    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }
}
