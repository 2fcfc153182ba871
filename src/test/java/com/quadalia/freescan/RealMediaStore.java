// Robolectric's own MediaStore.Images.Media shadow answers getBitmap with a blank 100x100 bitmap
// under native graphics, so ProfileActivity would upload a blank photo whatever was picked. This
// shadow implements nothing: getBitmap runs its own code and decodes the picture, as on a device.
// Registered in src/test/resources/robolectric.properties.
package com.quadalia.freescan;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

@Implements(MediaStore.Images.Media.class)
public class RealMediaStore {
}
