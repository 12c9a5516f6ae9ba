/*
 * Wraps a list of ProblemBO in one field; the getter returns the stored list itself, or null if it
 * was never set.
 */
package com.renvitia.inticaremr.bean;

import java.util.List;

public class ProblemResultBO {
    private List<ProblemBO> problems;

    public List<ProblemBO> getProblems() {
        return problems;
    }

    public void setProblems(List<ProblemBO> problems) {
        this.problems = problems;
    }

}
