package com.belvitec.innotechgamesdk.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.BoardInfoModel;

/**
 * Notice of a forced update (board type 2), shown like the update notice: confirm opens the
 * update URL and the dialog stays, so the game can't be entered without updating.
 */
public class ForcedUpdateNoticeDialog extends DownLoadUpdateNoticeDialog {
    private Context context;
    private String updateUrl;

    public ForcedUpdateNoticeDialog(Context context, IInnotechSDKLoginListener loginListener) {
        super(context, loginListener);
        this.context = context;
    }

    @Override
    public ForcedUpdateNoticeDialog setInfoModel(BoardInfoModel infoModel) {
        updateUrl = infoModel.getBoard_update_url();
        super.setInfoModel(infoModel);
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm && !TextUtils.isEmpty(updateUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
