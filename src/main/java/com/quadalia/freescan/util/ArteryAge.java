/*
 * Plain holder for a date, an age and an artery age; the ages stay at -1 and the date stays null
 * until their setters are called.
 */
package com.quadalia.freescan.util;

import java.util.Date;

public class ArteryAge {
    Date mDate = null;
    int mAge = -1;
    int mArteryAge = -1;

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public int getArteryAge() {
        return mArteryAge;
    }

    public void setArteryAge(int arteryAge) {
        mArteryAge = arteryAge;
    }

}
