/*
 * Mutable friend display entry whose constructor sets only the name, leaving portrait null and
 * unviewCount zero until a caller assigns them.
 */
package com.quadalia.freescan.models;

import android.graphics.drawable.Drawable;

public class TFriendProfile {

    public String name;
    public Drawable portrait;
    public int unviewCount;

    public TFriendProfile(String name){
        this.name = name;
        this.portrait = null;
        this.unviewCount = 0;
    }

}
