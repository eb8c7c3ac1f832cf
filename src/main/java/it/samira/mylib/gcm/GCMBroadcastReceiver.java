/*
 * Points the library's GCM broadcast receiver at this package's intent service by returning that
 * service's fully qualified class name.
 */
package it.samira.mylib.gcm;

import android.content.Context;

public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver
{

    @Override
    protected String getGCMIntentServiceClassName(Context context)
    {
        return "it.samira.mylib.gcm.GCMIntentService";
    }

}
