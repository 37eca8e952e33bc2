/*
 * Value object for a single animation frame; the constructor wraps x and y in a new Point, and
 * every field stays public and mutable.
 */
package com.dormero.cleaner.animation;

import android.graphics.Point;

/**
 * One frame of a 2-D view animation: position, alpha, rotation and scale.
 */
public class AnimFrame {

    public Point position;
    public float alpha;
    public float rotation;
    public float scale;

    public AnimFrame(int x, int y, float alpha, float rotation, float scale) {
        this.position = new Point(x, y);
        this.alpha = alpha;
        this.rotation = rotation;
        this.scale = scale;
    }
}
