/*
 * Asks the user to confirm or skip, optionally shows a checkbox, and reports the choice to a
 * SpeedDialogListener. The listener and checkbox flag come from the two-argument constructor; the
 * no-argument one leaves no listener and keeps the checkbox shown. OK reports onConfirm, the other
 * button reports onSkip, and cancelling reports onDismiss, each skipped when the listener is null.
 * Both buttons also log an analytics click, and callers read the checkbox through
 * isCheckBoxChecked.
 */
package com.dormero.cleaner.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dormero.cleaner.analytics.EventTracker;
import com.facebook.ads.R;

public class SuperSpeedDialog extends DialogFragment {

    /**
     * Null for a dialog built with the no-argument constructor, which is why every callback is
     * guarded.
     */
    private SpeedDialogListener listener = null;
    @BindView(R.id.checkbox)
    CheckBox mCheckBox = null;

    private boolean showCheckBox = true;

    /**
     * onDismiss is reached only through onCancel, which a back press or outside touch triggers;
     * closing through either button calls dismiss, which does not cancel.
     */
    public interface SpeedDialogListener {
        void onConfirm();

        void onSkip();

        void onDismiss();
    }

    /**
     * Used when the system re-creates the dialog; it then has no listener.
     */
    public SuperSpeedDialog() {
    }

    public SuperSpeedDialog(SpeedDialogListener listener, boolean showCheckBox) {
        this.listener = listener;
        this.showCheckBox = showCheckBox;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(com.rushos.booster.R.layout.cn, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    public boolean isCheckBoxChecked() {
        // Valid only while the view is bound, because mCheckBox is null before onCreateView and
        // after unbind.
        return mCheckBox.isChecked();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hiding the checkbox does not change its checked state, which isCheckBoxChecked still
        // reports.
        getView().findViewById(R.id.checkbox).setVisibility(showCheckBox ? View.VISIBLE : View.GONE);

    }

    @OnClick({com.rushos.booster.R.id.jt, com.rushos.booster.R.id.ik})
    public void onClick(View v) {
        switch (v.getId()) {
            case com.rushos.booster.R.id.ik:
                // The listener runs after dismiss in both cases. On ik the click is logged after
                // dismissing, while on jt it is logged before.
                dismiss();
                EventTracker.getInstance(getActivity()).trackButtonClick("BtnSuperSpeedDialogOk");
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case com.rushos.booster.R.id.jt:

                EventTracker.getInstance(getActivity()).trackButtonClick("BtnSuperSpeedDialogCancel");
                dismiss();

                if (listener != null) {
                    listener.onSkip();
                }
                break;
        }
    }
}
