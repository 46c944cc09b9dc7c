// Stand-in for Google Play services (a device service not rebuilt here): only the availability
// check that Mapa calls. It answers that the services are there.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    public static final int SUCCESS = 0;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }
}
