/* Stand-in for the keep-alive library's listener (see DaemonGuard). */
package com.upupupk.kpa.listener;

import android.content.Context;

public interface DaemonListener {
    void onPersistentStart(Context context);

    void onDaemonAssistantStart(Context context);

    void onWatchDaemonDead();
}
