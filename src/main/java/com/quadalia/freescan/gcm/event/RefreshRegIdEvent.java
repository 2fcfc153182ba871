package com.quadalia.freescan.gcm.event;

/**
 * EventBus event. It means that Firebase ID need to refresh.
 */
public class RefreshRegIdEvent {
}
