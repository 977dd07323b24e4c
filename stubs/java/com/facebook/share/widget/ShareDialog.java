// Stand-in for the Facebook SDK's ShareDialog: request code 64207, action com.facebook.SHARE.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog extends DialogBase<Sharer.Result> {
    public static final int REQUEST_CODE = 64207;
    public static final String ACTION_SHARE = "com.facebook.SHARE";

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    /**
     * Always true for any content type in this stub; the SDK checks whether a native or web dialog
     * can share that type.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE).putExtra("content_url", str(content.getContentUrl()));
        if (content instanceof ShareLinkContent link) {
            intent.putExtra("content_type", "link")
                    .putExtra("title", link.getContentTitle())
                    .putExtra("description", link.getContentDescription())
                    .putExtra("image_url", str(link.getImageUrl()));
        } else if (content instanceof SharePhotoContent photos) {
            intent.putExtra("content_type", "photo").putExtra("photo_count", photos.getPhotos().size());
        }
        start(intent);
    }

    @Override
    Sharer.Result readResult(Intent data) {
        return new Sharer.Result();
    }

    private static String str(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
