/* Stand-in for the keep-alive library's daemon guard: start() reports the persistent start. */
package com.upupupk.kpa;

import android.content.Context;

import com.upupupk.kpa.listener.DaemonListener;

public class DaemonGuard {
    private final DaemonListener listener;

    public DaemonGuard(Context context, DaemonListener listener) {
        this.listener = listener;
    }

    public void start(Context context) {
        listener.onPersistentStart(context);
    }
}
