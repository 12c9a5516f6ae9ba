/*
 * Read-only assistant message: text, image URL, a button flag string and an array of ButtonMsgBO
 * actions.
 */
package com.renvitia.inticaremr.bean;

/**
 * One health assistant message; buttonFlag is "T" when its buttons are shown.
 */
public class HealthAssistantBO {

    private String content;
    private String imgUrl;
    private String buttonFlag;
    /**
     * An array field, so it is null when absent; check it as well as buttonFlag before looping.
     */
    private ButtonMsgBO[] buttons;

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getButtonFlag() {
        return buttonFlag;
    }

    public ButtonMsgBO[] getButtons() {
        return buttons;
    }
}
