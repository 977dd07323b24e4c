// Stand-in for the Facebook SDK's GameRequestDialog: request code 64209, action com.facebook.GAME_REQUEST.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameRequestDialog extends DialogBase<GameRequestDialog.Result> {
    public static final int REQUEST_CODE = 64209;
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";

    public static final class Result {
        private final List<String> recipients;

        public Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    public void show(GameRequestContent content) {
        GameRequestContent.ActionType type = content.getActionType();
        start(new Intent(ACTION_GAME_REQUEST)
                .putExtra("message", content.getMessage())
                .putExtra("to", content.getTo())
                .putExtra("object_id", content.getObjectId())
                .putExtra("action_type", type == null ? null : type.name()));
    }

    @Override
    Result readResult(Intent data) {
        // The request id is only checked for presence; unlike the SDK's Result, this one has no
        // getRequestId.
        CallbackManagerImpl.require(data, "request_id");
        String to = CallbackManagerImpl.require(data, "to");
        return new Result(new ArrayList<>(Arrays.asList(to.split("\\s*,\\s*"))));
    }
}
