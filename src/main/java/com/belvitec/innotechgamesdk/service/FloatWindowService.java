/*
 * Keeps a draggable floating button on screen as an overlay window while the service runs.
 * onCreate registers with UHFloatActionController so show() and hide() can be driven through
 * UHFloatCallBack, registers a HomeWatcherReceiver for ACTION_CLOSE_SYSTEM_DIALOGS, and builds the
 * overlay. Touch handling moves the window by raw-coordinate deltas and uses a 5-pixel threshold
 * to tell a drag from a tap. A tap opens a CashDialog, and a long press toggles the ll_unlook_l /
 * ll_unlook_r side panels. The button fades when idle, and onDestroy undoes the window, dialog and
 * receiver setup.
 */
package com.belvitec.innotechgamesdk.service;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.UHFloatActionController;
import com.belvitec.innotechgamesdk.listeners.UHFloatCallBack;
import com.belvitec.innotechgamesdk.receiver.HomeWatcherReceiver;
import com.belvitec.innotechgamesdk.util.DensityUtils;
import com.belvitec.innotechgamesdk.util.Utils;
import com.belvitec.innotechgamesdk.view.CashDialog;

/**
 * The type Float window service.
 */
public class FloatWindowService extends Service implements UHFloatCallBack {
    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;
    LinearLayout mFloatLayout, unlookRLayout, unlookLLayout;
    ImageView mFloatView;
    /**
     * True while mFloatLayout is attached to the window manager; show, hide and onDestroy check it
     * before adding or removing.
     */
    private boolean mHasShown;

    private boolean isIntercept = false;
    private int startDownX;
    private int startDownY;

    private boolean isMove;
    private int moveX;
    private int moveY;

    private Dialog cashDialog;
    private AlphaAnimation alphaAnimation;
    private View popView;
    private PopupWindow popupWindow;

    private HomeWatcherReceiver mHomeKeyReceiver;


    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();

        mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        // From N on the type is always TYPE_PHONE. Below N, TYPE_PHONE is used only if
        // SYSTEM_ALERT_WINDOW is granted, and TYPE_TOAST otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            String pkgName = this.getPackageName();
            boolean permission = PackageManager.PERMISSION_GRANTED == this.getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, pkgName);

            if (permission) {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }

        wmParams.format = PixelFormat.RGBA_8888;

        // Not focusable, so key input keeps going to the window underneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // With LEFT|TOP gravity, x and y are pixel offsets from the screen's top-left corner,
        // which the drag and long-press code adjust directly.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;

        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.uh_float_window_layout, null);

        mWindowManager.addView(mFloatLayout, wmParams);
        mHasShown = true;

        mFloatView = (ImageView) mFloatLayout.findViewById(R.id.iv_float_btn);

        unlookLLayout = (LinearLayout) mFloatLayout.findViewById(R.id.ll_unlook_l);
        unlookRLayout = (LinearLayout) mFloatLayout.findViewById(R.id.ll_unlook_r);

        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));

        startAlphaAnimation();

        mFloatView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        // Any touch stops the fade and makes the button fully opaque again.
                        alphaAnimation.cancel();
                        mFloatView.setAlpha(255);
                        isIntercept = false;
                        // startDown* keeps the press origin for the tap test on release, while
                        // move* tracks the previous point for each drag step.
                        startDownX = (int) event.getRawX();
                        startDownY = (int) event.getRawY();
                        moveX = (int) event.getRawX();
                        moveY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isMove = true;
                        // Moves by the change since the last event: a last x of 100 and a new raw
                        // x of 112 add 12 to wmParams.x.
                        int diffX = (int) event.getRawX() - moveX;
                        int diffY = (int) event.getRawY() - moveY;
                        moveX = (int) event.getRawX();
                        moveY = (int) event.getRawY();
                        wmParams.x += diffX;
                        wmParams.y += diffY;
                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);

                        // Dragging across the screen's horizontal midpoint swaps which panel is
                        // open. For example, on a 1080-px-wide screen an open left panel switches
                        // to the right one once x drops below 540.
                        if (unlookLLayout.getVisibility() == View.VISIBLE && wmParams.x < (Utils.getScreenWidth(getApplicationContext()) / 2))  {
                            unlookLLayout.setVisibility(View.GONE);
                            unlookRLayout.setVisibility(View.VISIBLE);

                        } else if ((unlookRLayout.getVisibility() == View.VISIBLE
                                && wmParams.x > (Utils.getScreenWidth(getApplicationContext()) / 2))) {
                            unlookLLayout.setVisibility(View.VISIBLE);
                            unlookRLayout.setVisibility(View.GONE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        int endX = (int) event.getRawX();
                        int endY = (int) event.getRawY();
                        // Moving more than 5 px on either axis makes onTouch return true and
                        // consume the release, so no click fires. Down at x 200 and up at 204 is a
                        // tap. DOWN and MOVE return false, so click and long-click detection still
                        // work.
                        if (Math.abs(endX - startDownX) > 5 || Math.abs(endY - startDownY) > 5) {
                            isIntercept = true;
                        } else {
                            isIntercept = false;
                        }

                        // The fade restarts only when neither side panel is open.
                        if (unlookLLayout.getVisibility() == View.GONE && unlookRLayout.getVisibility() == View.GONE) {
                            startAlphaAnimation();
                        }
                        break;

                }
                return isIntercept;
            }
        });

        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is kept so hide() and onDestroy can dismiss it.
                cashDialog = new CashDialog(getApplicationContext()).show();
            }
        });

        mFloatView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press after any movement since the last DOWN is ignored.
                if (!isMove) {
                    if (unlookLLayout.getVisibility() == View.VISIBLE) {
                        // Closing the left panel shifts the window 48 dp to the right, undoing the
                        // shift made when it opened. Closing the right panel needs no shift.
                        wmParams.x = wmParams.x + DensityUtils.dp2px(getApplicationContext(), 48);
                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                        unlookLLayout.setVisibility(View.GONE);
                    } else if (unlookRLayout.getVisibility() == View.VISIBLE) {
                        unlookRLayout.setVisibility(View.GONE);
                    } else {
                        // With no panel open, a button on the right half moves 48 dp left and
                        // opens the left panel; otherwise the right panel opens in place.
                        if (wmParams.x > (Utils.getScreenWidth(getApplicationContext()) / 2)) {
                            wmParams.x = wmParams.x - DensityUtils.dp2px(getApplicationContext(), 48);
                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                            unlookLLayout.setVisibility(View.VISIBLE);
                            unlookRLayout.setVisibility(View.GONE);
                        } else {
                            unlookLLayout.setVisibility(View.GONE);
                            unlookRLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Returning true consumes the long press, so the click listener does not also open
                // the dialog.
                return true;
            }
        });
    }

    @Override
    public void hide() {
        // Removed only when attached, and the open dialog is closed along with it.
        if (mHasShown) {
            //如果已经显示则隐藏起来
            mWindowManager.removeViewImmediate(mFloatLayout);
            if (cashDialog != null) {
                cashDialog.dismiss();
            }
        }
        mHasShown = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound and runs only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        UHFloatActionController.getInstance().registerFloatCallBack(this);

        mHomeKeyReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeKeyReceiver, homeFilter);
        createFloatView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cashDialog != null) {
            cashDialog.dismiss();
        }

        // Removing a view that is not attached throws, so the mHasShown check matters after
        // hide().
        if (mFloatLayout != null && mHasShown) {
            mWindowManager.removeView(mFloatLayout);
        }

        if (mHomeKeyReceiver != null) {
            unregisterReceiver(mHomeKeyReceiver);
        }
    }

    @Override
    public void show() {
        if (!mHasShown) {
            // Re-adds the layout with the last wmParams, so the button comes back where it was
            // dragged.
            mWindowManager.addView(mFloatLayout, wmParams);
        }

        mHasShown = true;
    }

    /**
     * Start alpha animation.
     */
    public void startAlphaAnimation() {
        // Fades from full to 0.2 opacity over 3000 ms after a 500 ms delay. With a repeat count of
        // 0 it runs once, and fillAfter holds the faded state.
        alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
        alphaAnimation.setDuration(3000);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setFillBefore(false);
        alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setStartOffset(500);
        mFloatView.startAnimation(alphaAnimation);
    }

}
