// Stand-in for the Facebook SDK, which can't be had here. The signed-in account comes from the system properties
// signin.facebook.id and .name, and Graph "me" fields from signin.facebook.<field> (see FacebookActivity); with no id the login is cancelled.
package com.facebook;

import java.util.Date;
import java.util.UUID;

public class AccessToken {
    private static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken current;

    private final String token = UUID.randomUUID().toString();
    private final String applicationId;
    private final String userId;
    private final Date lastRefresh = new Date();
    private final Date expires = new Date(lastRefresh.getTime() + LIFETIME_MILLIS);

    public AccessToken(String applicationId, String userId) {
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }

    public Date getLastRefresh() {
        return lastRefresh;
    }
}
