/*
 * Shows a one-button message dialog. The constructor inflates the layout, puts the message in its
 * text view, makes this object the confirm button's click listener and builds the Dialog, so the
 * dialog is ready as soon as construction ends. The window type depends on whether the package
 * holds the SYSTEM_ALERT_WINDOW permission, and show() displays the dialog and hands it back.
 */
package com.belvitec.innotechgamesdk.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvitec.innotechgamesdk.R;

public class AlterDialog implements View.OnClickListener {

    private Context context;
    private View rootView;
    private Dialog dialog;
    private TextView messageView;
    private TextView confirmView;
    private String message;

    public AlterDialog(Context context, String message){
        this.context = context;
        this.message = message;
        init();
    }

    private void init(){
        // Inflated with no parent because the view becomes the dialog's whole content.
        rootView = LayoutInflater.from(context).inflate(R.layout.uh_dialog_alter, null);
        messageView = (TextView) rootView.findViewById(R.id.tv_message);
        confirmView = (TextView) rootView.findViewById(R.id.tv_confirm);
        messageView.setText(message);
        confirmView.setOnClickListener(this);
        // dialog
        dialog = new Dialog(context, R.style.uh_dialog);
        dialog.setContentView(rootView);
        // The back key closes the dialog, but a touch outside does not, so the confirm button and
        // back are the only ways out.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // windows
        Window window = dialog.getWindow();
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        // The permission is checked for this app's own package name.
        boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, packageName));
        // With the overlay permission granted the window becomes a phone-type window; otherwise it
        // falls back to the toast type.
        if (permission){
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }else{
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        window.setAttributes(window.getAttributes());
    }

    @Override
    public void onClick(View view) {
        // Only the confirm view is registered with this listener, so any other id is ignored.
        if (view.getId() == R.id.tv_confirm) {
            dialog.dismiss();
        }
    }
    /**
     * 显示
     * @return
     */
    public Dialog show(){
        // Returns the same Dialog so the caller can keep a handle to it, for example to dismiss it
        // later.
        dialog.show();
        return dialog;
    }

}
