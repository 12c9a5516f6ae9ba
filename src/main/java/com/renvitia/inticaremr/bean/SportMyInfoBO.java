/*
 * Gathers an int measure count, a SmokeBO, a Recipe and two lists into one holder that checks
 * nothing and builds nothing itself; each part is stored and read back exactly as given, and every
 * reference field stays null until its setter runs.
 */
package com.renvitia.inticaremr.bean;

import java.util.List;

public class SportMyInfoBO {
    private int measureCount;
    private SmokeBO smoke;
    private Recipe recipe;
    private List<WheelBO> wheel;
    private List<MieRecordBO> medicine;

    public int getMeasureCount() {
        return measureCount;
    }

    public void setMeasureCount(int measureCount) {
        this.measureCount = measureCount;
    }

    public SmokeBO getSmoke() {
        return smoke;
    }

    public void setSmoke(SmokeBO smoke) {
        this.smoke = smoke;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    public List<WheelBO> getWheel() {
        return wheel;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getWheel; setMedicine behaves the same way.
     */
    public void setWheel(List<WheelBO> wheel) {
        this.wheel = wheel;
    }

    public List<MieRecordBO> getMedicine() {
        return medicine;
    }

    public void setMedicine(List<MieRecordBO> medicine) {
        this.medicine = medicine;
    }
}
