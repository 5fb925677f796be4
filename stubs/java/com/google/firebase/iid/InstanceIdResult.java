package com.google.firebase.iid;

/**
 * Stand-in for the Firebase messaging client's instance-id result (FCM can't be reached here).
 */
public interface InstanceIdResult {
    /**
     * The real interface also has getId(); this stub has only the token.
     */
    String getToken();
}
