package com.nortabex.flashlight.event;

/**
 * Posted by UpTabPhoneCallService when a notification tap toggles the light: 1 on, 0 off.
 */
public class LightStateEvent {
    /**
     * Only 1 (on) or 0 (off) is posted. It is final, so subscribers share one unchanging value.
     */
    public final int lightState;

    public LightStateEvent(int lightState) {
        this.lightState = lightState;
    }
}
