/*
 * Holds one scan result (a BluetoothDevice, a user label and a signal strength) and can be written
 * to and read back from a Parcel.
 */
package com.cynovia.api.bluetooth.model;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class FreescanDevice implements Parcelable {

    public BluetoothDevice bluetoothDevice;
    public String userName;
    public int rssi;

    public FreescanDevice(BluetoothDevice bluetoothDevice, String userName, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.userName = userName;
        this.rssi = rssi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the three values in this same order. Changing one side
        // without the other misaligns every field after the change.
        dest.writeParcelable(this.bluetoothDevice, 0);
        dest.writeString(this.userName);
        dest.writeInt(this.rssi);
    }

    public FreescanDevice(Parcel in) {
        this.bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.userName = in.readString();
        this.rssi = in.readInt();
    }

    /**
     * Parcelable needs this to rebuild objects; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<FreescanDevice> CREATOR = new Parcelable.Creator<FreescanDevice>() {
        @Override
        public FreescanDevice createFromParcel(Parcel source) {
            return new FreescanDevice(source);
        }

        @Override
        public FreescanDevice[] newArray(int size) {
            return new FreescanDevice[size];
        }
    };
}
