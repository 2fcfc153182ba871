/*
 * Declares no fields or methods, so an instance carries no data beyond its type.
 */
package com.quadalia.freescan.event.cloud;

public class CloudIsCloudSyncEvent {
}
