// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here).
package com.facebook.share.model;

import java.util.List;

/**
 * Every getter here reads the Builder itself rather than a copy, so a setter called on the same
 * Builder after build() also changes content built earlier, unlike the SDK, which copies the
 * values when build() runs.
 */
public final class GameRequestContent {
    public enum ActionType { SEND, ASKFOR, TURN, INVITE }

    public enum Filters { APP_USERS, APP_NON_USERS }

    private final Builder values;

    private GameRequestContent(Builder builder) {
        values = builder;
    }

    public String getMessage() {
        return values.message;
    }

    public ActionType getActionType() {
        return values.actionType;
    }

    public String getData() {
        return values.data;
    }

    public List<String> getRecipients() {
        return values.recipients;
    }

    public String getObjectId() {
        return values.objectId;
    }

    public String getTitle() {
        return values.title;
    }

    public Filters getFilters() {
        return values.filters;
    }

    public static final class Builder {
        private String message;
        private ActionType actionType;
        private String data;
        private List<String> recipients;
        private String objectId;
        private String title;
        private Filters filters;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
