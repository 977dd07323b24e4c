/*
 * Creates a centered, lightly dimmed progress dialog with a spinning image and an optional
 * message. Instances should come from create, which sets the layout that onWindowFocusChanged and
 * setMessage look up.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.innotechgamesdk.R;

public class CustomProgress extends Dialog {
    
    public CustomProgress(Context context) {
        super(context);
    }

    public CustomProgress(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgress create(Context context, CharSequence message) {
        CustomProgress dialog = new CustomProgress(context, R.style.uh_progress);

        dialog.setTitle("");
        dialog.setContentView(R.layout.uh_progress_custom);
        //如果没有定义message
        if ((message == null) || (message.length() == 0)) {
        	dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) dialog.findViewById(R.id.message);
            txt.setText(message);
        }

        //得到窗口
    	Window window = dialog.getWindow();
    	window.getAttributes().gravity = Gravity.CENTER;
    	WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

    	// 0.2 darkens the content behind the dialog only slightly; 0 would leave it undimmed and 1
    	// fully dark.
    	lp.dimAmount = 0.2f;
    	dialog.getWindow().setAttributes(lp);
        
        return dialog;
    }
    
    /**
     * Starts the spinner's frame animation on each focus change, once the window is attached; the
     * image's background must be an AnimationDrawable or the cast fails.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        
        ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
        
    }
    

 
    /**
     * Null or empty messages are ignored, so an existing message cannot be cleared here; a
     * non-empty one also shows the view again if create hid it.
     */
    public void setMessage(CharSequence message) {
	    if (message != null && message.length() > 0) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(R.id.message);
            txt.setText(message);
            txt.invalidate();
        }
    }
}
