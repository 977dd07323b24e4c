/*
 * Builds and shows two-button AlertDialogs through three overloads that all end in the first. The
 * second passes a null negative listener, which still closes the dialog because an AlertDialog
 * button press dismisses it. The third shows no title and takes its confirm label from
 * R.string.uh_confirm. cancelable governs the back key. canceledOnTouchOutside is applied after
 * create, and true there also makes the dialog cancelable, since Dialog.setCanceledOnTouchOutside
 * turns cancelable on. Each call shows a new dialog on the given context.
 */
package com.belvitec.innotechgamesdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belvitec.innotechgamesdk.R;

public class DialogUtils {
    /**
     * Shows a dialog with the given title, message and two buttons.
     */
    public static void showDialog(Context context, String title, String message, String positive, String negative,
                                  DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
                                  boolean cancelable, boolean canceledOnTouchOutside) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    /**
     * Shows a dialog whose negative button only closes it.
     */
    public static void showDialog(Context context, String title, String message, String positive, String negative,
                                  DialogInterface.OnClickListener positiveListener, boolean cancelable, boolean canceledOnTouchOutside) {
        showDialog(context, title, message, positive, negative, positiveListener, null, cancelable, canceledOnTouchOutside);
    }

    /**
     * Asks to confirm message: the confirm button runs positiveListener, the other only closes.
     */
    public static void showDialog(Context context, String message, DialogInterface.OnClickListener positiveListener,
                                  String negative, boolean cancelable, boolean canceledOnTouchOutside) {
        showDialog(context, null, message, context.getString(R.string.uh_confirm), negative, positiveListener,
                cancelable, canceledOnTouchOutside);
    }
}
