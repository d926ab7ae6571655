// Stand-in for the Google Cast SDK's CastDevice: the device that a media route's extras name.
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {

    private final String friendlyName;

    private CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        String name = extras == null ? null : extras.getString("com.google.android.gms.cast.EXTRA_CAST_DEVICE");
        return name == null ? null : new CastDevice(name);
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
