// Stand-in for the Google Cast SDK's CastMediaControlIntent.
package com.google.android.gms.cast;

public class CastMediaControlIntent {

    public static String categoryForCast(String applicationId) {
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
