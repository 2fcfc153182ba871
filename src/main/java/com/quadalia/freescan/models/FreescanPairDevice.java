/*
 * Pairing entry: a device name, paired flag, image resource and url.
 */
package com.quadalia.freescan.models;

public class FreescanPairDevice {

    public String name;

    public boolean pair;

    public int resImg;

    public String url;

    public FreescanPairDevice(String name) {
        this.name = name;
    }

}
