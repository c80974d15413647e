package com.nortabex.flashlight.event;

/**
 * The event that the screens subscribe to on EventBus. It carries nothing.
 */
public class MessageEvent {
}
