/*
 * Builds immutable service and activity PendingIntents through androidx with FLAG_UPDATE_CURRENT,
 * so a repeated request code and intent replaces the existing one's extras.
 */
package com.eldetia.eldetia.utilities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PendingIntentCompat {

    public static PendingIntent getServiceCompat(Context context, int requestCode, Intent intent) {
        // The androidx class is named in full because this one takes its simple name.
        return androidx.core.app.PendingIntentCompat.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT, false);
    }

    public static PendingIntent getActivityCompat(Context context, int requestCode, Intent intent) {
        return androidx.core.app.PendingIntentCompat.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT, false);
    }
}
