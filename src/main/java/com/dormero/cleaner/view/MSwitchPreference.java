/*
 * A switch preference with its own row layout: onCreateView inflates the row, onBindView copies
 * the stored checked state into the switch found in it and attaches a listener, and the user's
 * toggles then pass through callChangeListener before being stored. Two colour resource ids are
 * read from layout attributes when they are supplied.
 */
package com.dormero.cleaner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dormero.cleaner.Attrs;
import com.rushos.booster.R;

public class MSwitchPreference extends SwitchPreference
{
    /**
     * Read from styled attributes at index 1 and 0; checked falls back to R.color.c0 and unchecked
     * to 0, and the one-argument constructor leaves both at 0.
     */
    private int           checkedColorRes;
    private int           uncheckedColorRes;

    private Context context;

    private final CheckedChangeListener checkedListener = new CheckedChangeListener();

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked)
        {
            // A false result vetoes the toggle. Flipping the button back fires this listener again
            // with the old value, which is then also passed to callChangeListener before being
            // stored.
            if (!callChangeListener(isChecked))
            {
                buttonView.setChecked(!isChecked);
                return;
            }
            else
                MSwitchPreference.this.setChecked(isChecked);
        }
    }

    public MSwitchPreference(Context context) { super(context); this.context = context; }
    public MSwitchPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, Attrs.MSwitchPreferenceStyleable.MSwitchPreference);
        checkedColorRes = a.getResourceId(1, R.color.c0);
        uncheckedColorRes = a.getResourceId(0, 0);
        a.recycle();
    }

    public MSwitchPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, Attrs.MSwitchPreferenceStyleable.MSwitchPreference);
        checkedColorRes = a.getResourceId(1, R.color.c0);
        uncheckedColorRes = a.getResourceId(0, 0);
        a.recycle();
    }


    @Override
    protected View onCreateView(ViewGroup parent)
    {
        // 使用自定义的layout
        final LayoutInflater inflater =
                (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup preference = (ViewGroup) inflater.inflate(
                R.layout.bo, parent, false);
        return preference;
    }


    @Override
    protected void onBindView(View view)
    {
        // 调用super以设置Title与Summary
        super.onBindView(view);

        final View checkableView = view.findViewById(R.id.hz);
        if (null != checkableView && (checkableView instanceof Checkable))
        {
            // The listener is detached before the state is set, so binding a reused row does not
            // report a change the user never made.
            if (checkableView instanceof Switch)
                ((Switch) checkableView).setOnCheckedChangeListener(null);

            ((Checkable) checkableView).setChecked(isChecked());

            // Only a Switch gets empty on/off texts and the listener; another Checkable shows the
            // state, but its toggles are not reported.
            if (checkableView instanceof Switch)
            {
                final Switch switchView = (Switch) checkableView;
                switchView.setTextOn("");
                switchView.setTextOff("");
                switchView.setOnCheckedChangeListener(checkedListener);
            }
        }
    }


}
