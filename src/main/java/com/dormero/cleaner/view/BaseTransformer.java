/*
 * Resets each ViewPager page to neutral values on every call, then applies the subclass's
 * transformItem and finally the optional applyCustomTransform hook, so subclasses always start
 * from known values.
 */
package com.dormero.cleaner.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BaseTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        applyDefaults(page, position);
        transformItem(page, position);
        applyCustomTransform(page, position);
    }

    protected boolean isAlphaEnabled() {
        return true;
    }

    protected boolean isTranslationFixed() {
        return false;
    }

    protected void applyDefaults(View view, float position) {
        float width = view.getWidth();

        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationY(0);
        // Offsetting by -width × position cancels the pager's own slide, e.g. width 1080 at
        // position 0.5 gives -540, holding the page in place for transformItem.
        view.setTranslationX(isTranslationFixed() ? 0 : -width * position);
        if (isAlphaEnabled()) {
            // Pages a full page or more away are hidden.
            view.setAlpha(!(position <= -1f || position >= 1f) ? 1 : 0);

        } else {
            view.setAlpha(1);
        }
    }

    protected abstract void transformItem(View view, float position);

    protected void applyCustomTransform(View view, float position) {
    }


}
