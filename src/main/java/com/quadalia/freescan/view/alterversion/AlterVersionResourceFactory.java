/*
 * Picks the resource set by flag: true gives the international set and false the China set, as a
 * new instance on each call.
 */
package com.quadalia.freescan.view.alterversion;

public class AlterVersionResourceFactory {
    public static AlterVersionResource createAlterVersionResource(boolean isInternationalVersion) {
        return isInternationalVersion ? new InternationalVersionResource() : new ChinaVersionResource();
    }
}
