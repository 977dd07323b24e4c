// Stand-in for the Facebook SDK's AppInviteDialog: request code 64208, action com.facebook.APP_INVITE.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends DialogBase<AppInviteDialog.Result> {
    public static final int REQUEST_CODE = 64208;
    public static final String ACTION_APP_INVITE = "com.facebook.APP_INVITE";

    public static final class Result {
    }

    public AppInviteDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    /**
     * Always true here; the SDK checks whether a native or web invite dialog can open.
     */
    public static boolean canShow() {
        return true;
    }

    public void show(AppInviteContent content) {
        start(new Intent(ACTION_APP_INVITE)
                .putExtra("applink_url", content.getApplinkUrl())
                .putExtra("preview_image_url", content.getPreviewImageUrl()));
    }

    @Override
    Result readResult(Intent data) {
        return new Result();
    }
}
