/*
 * Watches the phone's call state and turns it into app broadcasts. The first phone-state broadcast
 * registers one CallStateListener with TelephonyManager. The listener then sends an "isRing"
 * broadcast when a call rings. It sends an "isHangUp" broadcast when the phone returns to idle
 * after ringing. The ringing flag links the two broadcasts.
 */
package com.nortabex.flashlight.myupupupreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class UpTabCallReceiver extends BroadcastReceiver {

    /**
     * Belongs to the receiver instance that created the listener, which reads and writes it.
     */
    private boolean ringing;
    /** The one listener of the process, registered by the first phone-state broadcast. */
    private static CallStateListener customPhoneListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("UpTabPhoneCallService","" + intent.getAction());

        // 电话状态变化时监听通话状态
        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The listener is registered once; later broadcasts reach it through TelephonyManager,
            // which reports the current call state to it right after listen.
            if (customPhoneListener == null) {
                customPhoneListener = new CallStateListener(context);
                tm.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

    }

    /**
     * It is an inner class, not a static one, so each listener reads and writes the ringing flag
     * of the receiver that built it.
     */
    public class CallStateListener extends PhoneStateListener {

        /**
         * It holds the context given to the first phone-state broadcast and uses it for every
         * later sendBroadcast.
         */
        private Context context;

        public CallStateListener(Context context){
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                /*
                 * 空闲状态--没有任何活动
                 */
                    Log.d("UpTabPhoneCallService","空闲..." + ringing);
                    // OFFHOOK leaves ringing set, so both sequences end with one isHangUp
                    // broadcast. In RINGING → OFFHOOK → IDLE the call was answered, then ended. In
                    // RINGING → IDLE it was missed or rejected. An IDLE with no ringing before it,
                    // such as the state TelephonyManager reports right after listen, sends
                    // nothing.
                    if(ringing){
                        Intent intent = new Intent("com.call.shoudiantong");
                        intent.putExtra("isHangUp",true);
                        // Clearing the flag before sending means a second IDLE in a row does not
                        // repeat the hang-up broadcast.
                        ringing = false;
                        context.sendBroadcast(intent);

                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                /*
                 * 摘机状态--至少有个电话活动.该活动或是拨打(dialing)或是通话(active).
                 */
                    Log.d("UpTabPhoneCallService","正在通话中....");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                /*
                 * 响铃状态--电话进来的时候
                 */
                    Log.d("UpTabPhoneCallService","响铃了....");
                    ringing = true;
                    // The ring and hang-up broadcasts use different actions, so each one needs its
                    // own registered receiver.
                    Intent intent = new Intent("com.callsos.shoudiantong");
                    intent.putExtra("isRing",true);
                    context.sendBroadcast(intent);
                    break;
                default:
                    Log.d("UpTabPhoneCallService","onCallStateChanged....");
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
