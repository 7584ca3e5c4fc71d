/*
 * Stand-in for the AMap licence server (it cannot be reached here, and the app has no key): every
 * check is refused, so authState never reaches 1 and the offline download never passes it.
 */
package com.amap.api.download;

import android.content.Context;

public final class AuthManager {
    /**
     * 1 once a check has passed, which never happens here; -1 after a refused check; 0 before
     * any check.
     */
    public static volatile int authState = 0;

    private AuthManager() {
    }

    /**
     * Asks for the right to use the SDK named by sdkInfo, and is always refused.
     */
    public static boolean checkAuth(Context context, String sdkInfo) {
        authState = -1;
        return false;
    }
}
