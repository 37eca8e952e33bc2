/*
 * Turns pages like the outside of a cube: a view swings about its outer edge by 90 degrees per
 * page of offset, so position -0.5 gives -45 degrees about the right edge.
 */
package com.dormero.cleaner.view;

import android.view.View;

public class CubeOutTransformer extends BaseTransformer
{

    @Override
    public boolean isTranslationFixed()
    {
        return true;
    }

    @Override
    protected void transformItem(View view, float position)
    {
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }
}
