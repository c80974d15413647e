/* Stand-in for the keep-alive library: start() starts its sticky PersistService. */
package com.upupupk.kpa;

import android.content.Context;
import android.content.Intent;

public class KeepAlive {
    public static void start(Context context, long interval) {
        context.startService(new Intent(context, PersistService.class));
    }
}
