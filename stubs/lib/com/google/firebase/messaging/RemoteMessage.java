// Stand-in for Google's Firebase Cloud Messaging, which can't be had here: a delivered message with
// its data payload and optional notification part, as the host hands it to the app's service.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Returns the map given to the constructor as it is, so null if null was passed, whereas
     * Firebase's getData builds its map from the message bundle and gives an empty map when there
     * is no data.
     */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String titleLocalizationKey;
        private final String[] titleLocalizationArgs;
        private final String bodyLocalizationKey;
        private final String[] bodyLocalizationArgs;

        public Notification(String title, String body, String titleLocalizationKey, String[] titleLocalizationArgs,
                            String bodyLocalizationKey, String[] bodyLocalizationArgs) {
            this.title = title;
            this.body = body;
            this.titleLocalizationKey = titleLocalizationKey;
            this.titleLocalizationArgs = titleLocalizationArgs;
            this.bodyLocalizationKey = bodyLocalizationKey;
            this.bodyLocalizationArgs = bodyLocalizationArgs;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getTitleLocalizationKey() {
            return titleLocalizationKey;
        }

        public String[] getTitleLocalizationArgs() {
            return titleLocalizationArgs;
        }

        public String getBodyLocalizationKey() {
            return bodyLocalizationKey;
        }

        public String[] getBodyLocalizationArgs() {
            return bodyLocalizationArgs;
        }
    }
}
