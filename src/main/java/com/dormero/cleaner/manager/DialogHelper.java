/*
 * Shows at most one modal message dialog at a time and hides it again, with every show and hide
 * request posted through a Handler rather than acted on directly. DialogHelper's methods turn
 * requests into MSG_SHOW_DIALOG and MSG_HIDE_DIALOG messages that carry the text and cancelable
 * flag in the message bundle. DialogHandler counts outstanding show requests, builds and shows a
 * dialog only for the first one, and dismisses it when the count drops back to zero. A user cancel
 * is turned into the same hide message.
 */
package com.dormero.cleaner.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dormero.cleaner.App;
import com.rushos.booster.R;

public class DialogHelper {
	private Activity activity = null;
	public DialogHandler dialogHandler = null;

	public DialogHelper(Activity activity) {
		this.activity = activity;
		// The no-argument Handler constructor binds to the Looper of the thread that builds this
		// helper, so that thread must have one and handles all dialog work.
		dialogHandler = new DialogHandler(this.activity);
	}

	public void notifyAppState(int resId) {
		App.getInstance().showToast(resId);
	}

	public void showDialogFromResource(int resId, boolean isCancelable) {
		String message = activity.getString(resId);
		showMessageDialog(message, isCancelable);
	}

	public void showMessageDialog(String message, boolean isCancelable) {
		// Dropping still-queued show requests first means several quick calls collapse into the
		// latest message.
		this.dialogHandler.removeMessages(DialogHandler.MSG_SHOW_DIALOG);
		Message msg = this.dialogHandler.obtainMessage(DialogHandler.MSG_SHOW_DIALOG);
		msg.getData().putString("message", message);
		msg.getData().putBoolean("cancelable", isCancelable);
		this.dialogHandler.sendMessage(msg);
	}

	public void hideDialog() {
		Message msg = this.dialogHandler.obtainMessage(DialogHandler.MSG_HIDE_DIALOG);
		this.dialogHandler.sendMessage(msg);
	}

	public class DialogHandler extends Handler implements DialogInterface.OnCancelListener {
		public static final int MSG_SHOW_DIALOG = 10001;
		public static final int MSG_HIDE_DIALOG = 10002;

		private Activity hostActivity = null;
		private Dialog dialog = null;
		private int dialogCount = 0;

		public DialogHandler(Activity hostActivity) {
			this.hostActivity = hostActivity;
		}

		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			case MSG_SHOW_DIALOG:
				// The count rises on every show, but only the first show creates a dialog. For
				// example, show, show, hide leaves the count at 1 and the dialog still visible; a
				// second hide dismisses it.
				dialogCount ++;
				if(dialogCount < 2) {
					try {
						String text = msg.getData().getString("message");
						boolean isCancelable = msg.getData().getBoolean("cancelable");
						dialog = createDialog(text, isCancelable);
						dialog.show();
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			case MSG_HIDE_DIALOG:
				// The count never goes below zero, so extra hides are harmless.
				if(dialogCount > 0) dialogCount --;
				if(dialogCount < 1) {
					if(dialog != null) {
						dialog.dismiss();
						dialog= null;
					}
				}
				break;
			}
		}

		public Dialog createDialog(String message, boolean isCancelable) {
			View wrapView = LayoutInflater.from(hostActivity).inflate(R.layout.bj, null);
			TextView mesv = (TextView) wrapView.findViewById(R.id.hx);
			AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
			builder.setView(wrapView);
			Dialog dlg = builder.create();
			dlg.setCancelable(isCancelable);
			if(isCancelable) {
				dlg.setOnCancelListener(this);
			}
			// With a null message the text view keeps its layout-defined visibility.
			if(message != null) {
				mesv.setVisibility(View.VISIBLE);
				mesv.setText(message);
			}
			return dlg;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Any queued hide is replaced by one new hide, so a cancel decrements the count once.
			removeMessages(MSG_HIDE_DIALOG);
			Message msg = obtainMessage(MSG_HIDE_DIALOG);
			sendMessage(msg);
		}
	}
}
