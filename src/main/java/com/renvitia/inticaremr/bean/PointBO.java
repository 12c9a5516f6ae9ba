/*
 * Public mutable x and y of one chart point in view pixels; the no-argument constructor leaves
 * both at 0.
 */
package com.renvitia.inticaremr.bean;

/**
 * A point of a chart line, in view pixels.
 */
public class PointBO {

    public float x;
    public float y;

    public PointBO() {
    }

    public PointBO(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
