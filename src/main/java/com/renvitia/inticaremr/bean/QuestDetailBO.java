/*
 * Read-only question detail: text, date, picture URL, a count, finish and appraise flags, type
 * tags and the AskAndAnswersBO thread.
 */
package com.renvitia.inticaremr.bean;

import java.util.List;

/**
 * A question with its answers.
 */
public class QuestDetailBO {

    private String content;
    private String date;
    private String picUrl;
    private int count;
    private String finish;
    private String appraiseFlag;
    private List<MainQuestionTypeBO> types;
    /**
     * Both list getters return the stored lists themselves, so a change such as setBitmap on a
     * message changes this object; either list may be null.
     */
    private List<AskAndAnswersBO> askAndAnswers;

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getCount() {
        return count;
    }

    public String getFinish() {
        return finish;
    }

    public String getAppraiseFlag() {
        return appraiseFlag;
    }

    public List<MainQuestionTypeBO> getTypes() {
        return types;
    }

    public List<AskAndAnswersBO> getAskAndAnswers() {
        return askAndAnswers;
    }
}
