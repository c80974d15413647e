/*
 * Forwards a broadcast's flashlight state to UpTabPhoneCallService by copying its "lightIsOn" and
 * "sos_state" extras into a service start intent.
 */
package com.nortabex.flashlight.myupupupreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortabex.flashlight.upupupservice.UpTabPhoneCallService;

public class MyBroadcastReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras fall back to 0 and -1, so the service gets both keys on every start, even
        // when the sender set neither.
        int lightIsOn=intent.getIntExtra("lightIsOn", 0);
        int sosState =intent.getIntExtra("sos_state", -1);
        Intent service=new Intent(context, UpTabPhoneCallService.class);
        service.putExtra("lightIsOn", lightIsOn);
        service.putExtra("sos_state", sosState);
        context.startService(service);
    }
}
