// Stands in for the AMap SDK (class MapsInitializer), written from its callers: the privacy calls are accepted and kept.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    private static boolean privacyShown, privacyAgreed;

    private MapsInitializer() {
    }

    /**
     * Stored only; nothing here requires consent, unlike AMap.
     */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }
}
