/*
 * Owns a single CustomProgress dialog and opens or closes it when it handles SHOW_PROGRESS_DIALOG
 * or DISMISS_PROGRESS_DIALOG messages. The dialog work runs on the looper of the thread that
 * created the handler. When the dialog is cancelable, a user cancel is forwarded to the
 * ProgressCancelListener.
 */
package com.belvitec.innotechgamesdk.progress;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.belvitec.innotechgamesdk.view.CustomProgress;

/**
 * The type Progress dialog handler.
 */
public class ProgressDialogHandler extends Handler {
    /**
     * The constant SHOW_PROGRESS_DIALOG.
     */
    public static final int SHOW_PROGRESS_DIALOG = 1;
    /**
     * The constant DISMISS_PROGRESS_DIALOG.
     */
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    /**
     * Null whenever no dialog is open. Creation and dismissal keep at most one dialog per handler.
     */
    private CustomProgress progress;
    private Context context;
    private String message;
    private boolean cancelable;
    private ProgressCancelListener mProgressCancelListener;

    /**
     * Instantiates a new Progress dialog handler.
     *
     * @param context                the context
     * @param mProgressCancelListener the m progress cancel listener
     * @param cancelable             the cancelable
     */
    public ProgressDialogHandler(Context context, ProgressCancelListener mProgressCancelListener, boolean cancelable) {
        this.context = context;
        this.mProgressCancelListener = mProgressCancelListener;
        this.cancelable = cancelable;
    }

    private void dismissProgressDialog() {
        if (progress != null) {
            progress.dismiss();
            // Reset so the next show message builds a fresh dialog.
            progress = null;
        }
    }

    private void initProgressDialog() {
        // Repeated show messages do nothing while a dialog already exists.
        if (progress == null) {
            // The message is read only at creation, so setMessage must come before the show
            // message to take effect.
            progress = CustomProgress.create(context, message);

            progress.setCancelable(cancelable);
            if (cancelable) {
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Called only for cancelable dialogs; the listener is not null-checked.
                        mProgressCancelListener.onCancelProgress();
                    }
                });
            }
            if (!progress.isShowing()) {
                progress.show();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                initProgressDialog();
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;
        }
    }

    /**
     * Sets message.
     *
     * @param message the message
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
