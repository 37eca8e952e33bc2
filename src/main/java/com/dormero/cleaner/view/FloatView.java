/*
 * A frame layout that turns the BACK key into a callback, so the window that holds it can react by
 * itself.
 */
package com.dormero.cleaner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Root of the float windows: hands the BACK key to its listener.
 */
public class FloatView extends FrameLayout {

    public interface BackClickListener {
        void onBackClick();
    }

    private BackClickListener backClickListener;

    public FloatView(Context context) {
        super(context);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackClickListener(BackClickListener listener) {
        backClickListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a listener is set, both the down and the up event are consumed so nothing else
        // sees the key, yet the listener runs only once, on release. Without a listener the key
        // goes the usual way.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && backClickListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                backClickListener.onBackClick();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
