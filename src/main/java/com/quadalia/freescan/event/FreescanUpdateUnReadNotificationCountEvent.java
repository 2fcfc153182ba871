package com.quadalia.freescan.event;

/***
 * Once the notification received,
 * this mean we should update the un-read notification count.
 */
public class FreescanUpdateUnReadNotificationCountEvent {

    /**
     * No count is carried; only the need to update is signalled.
     */
    public FreescanUpdateUnReadNotificationCountEvent(){
    }

}
