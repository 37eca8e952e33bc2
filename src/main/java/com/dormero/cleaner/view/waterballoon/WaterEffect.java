package com.dormero.cleaner.view.waterballoon;

import android.graphics.Canvas;

import java.util.Collection;

public abstract class WaterEffect {
    /**
     * The pool this effect is returned to once it is finished
     */
    Collection<WaterEffect> pool;

    public abstract void draw(Canvas canvas);

    public abstract boolean isFinished();
}
