/*
 * A dialog that shows release notes for an update and lets the user start the download or put it
 * off. showUpdate stores the UpdateInfo and, once the dialog is resumed, swaps the checking layout
 * for the info layout, retrying through the Handler until then. The "now" button turns the stored
 * info into a DownloadTask handed to DownloadService. Both buttons log the click and dismiss the
 * dialog.
 */
package com.dormero.cleaner.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dormero.cleaner.analytics.EventTracker;
import com.dormero.cleaner.bean.UpdateInfo;
import com.dormero.cleaner.download.DownloadService;
import com.dormero.cleaner.download.DownloadTask;
import com.rushos.booster.R;

public class CheckUpdateDialog extends AppCompatDialogFragment {
    @BindView(R.id.et)
    TextView mTvTitle;
    @BindView(R.id.gb)
    TextView mTvCheckState;
    @BindView(R.id.gd)
    TextView mTvUpdateInfo;

    @BindView(R.id.ga)
    View mLayoutCheckUpdate;
    @BindView(R.id.gc)
    View mLayoutUpdateInfo;

    private UpdateInfo updateInfo;

    /**
     * Adds nothing to the default handling; it is used only to post the showUpdate retries.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public static CheckUpdateDialog newInstance(Context context) {
        CheckUpdateDialog dialog = new CheckUpdateDialog();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the content is set, so that the dialog opens without a title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.b5, container);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // 85% of the screen width, for example 918 px on a 1080 px screen.
            dialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Can be called before the dialog is resumed. It then retries every 100 ms while the dialog is
     * added, using the latest info stored in updateInfo.
     */
    public void showUpdate(UpdateInfo info) {
        this.updateInfo = info;
        final Runnable showRunnable = new Runnable() {
            public void run() {
                if (isAdded()) {
                    showUpdate(updateInfo);
                }
            }
        };
        if (isResumed()) {
            mLayoutCheckUpdate.setVisibility(View.GONE);
            mLayoutUpdateInfo.setVisibility(View.VISIBLE);
            mTvUpdateInfo.setText(info.releaseNode);
        } else {
            // views are not ready yet, retry shortly
            handler.postDelayed(showRunnable, 100);
        }
    }

    /**
     * Bound to the "later" and "now" buttons; each click is tracked by name before the dialog
     * closes. The "now" branch reads the info last passed to showUpdate.
     */
    @OnClick({R.id.ge, R.id.gf})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ge:
                EventTracker.getInstance(getActivity()).trackButtonClick("BtnUpdateLater");
                dismiss();
                return;
            case R.id.gf:
                EventTracker.getInstance(getActivity()).trackButtonClick("BtnUpdateNow");
                DownloadTask task = new DownloadTask();
                task.initFrom(getActivity(), updateInfo);
                DownloadService.enqueue(getActivity(), -1, task);
                dismiss();
                return;
            default:
                return;
        }
    }
}
