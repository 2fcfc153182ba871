// Robolectric's own TabHost shadow adds each tab's indicator to the TabHost instead of its
// TabWidget, so HomeActivity could not find its tabs (getTabWidget().getChildAt(i)). These shadows
// implement nothing: TabHost and its TabSpec run their own code, as on a device. Registered in
// src/test/resources/robolectric.properties.
package com.quadalia.freescan;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
