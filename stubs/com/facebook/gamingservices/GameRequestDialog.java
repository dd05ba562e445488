// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the game request dialog;
// its result carries the "request_id" and the "to" list of recipients.
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.PlatformDialog;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends PlatformDialog<GameRequestContent, GameRequestDialog.Result> {
    public GameRequestDialog(Activity activity) {
        super(activity, 64211);
    }

    public static boolean canShow() {
        return true;
    }

    @Override
    protected void putContent(GameRequestContent content, Intent intent) {
        intent.putExtra("message", content.getMessage());
        intent.putExtra("action_type", content.getActionType() == null ? null : content.getActionType().name());
        intent.putExtra("data", content.getData());
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra("to", new ArrayList<>(content.getRecipients()));
        }
        intent.putExtra("object_id", content.getObjectId());
        intent.putExtra("title", content.getTitle());
        intent.putExtra("filters", content.getFilters() == null ? null : content.getFilters().name());
    }

    @Override
    protected Result parseResult(Intent data) {
        List<String> to = data.getStringArrayListExtra("to");
        return new Result(data.getStringExtra("request_id"), to == null ? new ArrayList<>() : to);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        public Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
