/*
 * Shows a small untitled dialog with two buttons, each of which sends an action string to
 * CommonService. The second button is offered only on newer Android versions. ButterKnife wires
 * the click handler in onCreateView, and onActivityCreated then sets the second button's
 * visibility. onClick shows a toast, records an analytics click, sends "addShortcut" or
 * "addSuperShortcut" and then dismisses the dialog.
 */
package com.dormero.cleaner.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.service.CommonService;
import com.dormero.cleaner.util.PrefsManager;
import com.rushos.booster.R;

public class CreatShortDialog extends DialogFragment {
    /**
     * The factory takes no arguments, so every instance starts with default state.
     */
    public static CreatShortDialog newInstance() {
        CreatShortDialog dialog = new CreatShortDialog();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses no title and a Holo light dialog theme that sizes the window to its minimum width.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is also removed on the window itself here, because a window feature must be
        // requested before content is inflated into it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.ap, container, false);
        // Binding goes through CreatShortDialog_ViewBinding, which connects both buttons to
        // onClick.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onCreateView returned the inflated view. fo stays GONE
        // on API 15 and below, so its click case can fire only on API 16 or higher.
        getView().findViewById(R.id.fo).setVisibility(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? View.VISIBLE : View.GONE);

    }

    @OnClick({R.id.fm, R.id.fo})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fm://普通
                Toast.makeText(getActivity(), R.string.a0, Toast.LENGTH_SHORT).show();
                // Only the fm path writes this preference, storing false under "addShortcut"
                // before the action is sent.
                PrefsManager.getInstance(getActivity()).putBoolean("addShortcut", false);
                EventTracker.getInstance(getActivity()).trackButtonClick("BtnSetBoosterShortBtn");
                CommonService.sendAction(getActivity(), "addShortcut");
                break;
            case R.id.fo:
                Toast.makeText(getActivity(), R.string.a0, Toast.LENGTH_SHORT).show();
                EventTracker.getInstance(getActivity()).trackButtonClick("BtnSetSuperBoosterShortBtn");
                CommonService.sendAction(getActivity(), "addSuperShortcut");
                break;
        }
        // Runs after either case, and also for any other id, so every click closes the dialog.
        dismiss();
    }
}
