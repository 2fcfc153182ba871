/*
 * Region-specific UI resources behind one interface: Facebook option visibility, the WeChat login
 * hint layout, and the switch-version and login strings. Callers use one of the two
 * implementations and need no branching.
 */
package com.quadalia.freescan.view.alterversion;

import android.support.annotation.IntDef;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AlterVersionResource {
    /**
     * Limits values to the three View visibility constants; with SOURCE retention, the check
     * happens only at compile and lint time.
     */
    @IntDef({View.VISIBLE, View.GONE, View.INVISIBLE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Visibility {
    }

    @Visibility
    int getVisibilityFacebook();

    int getLayoutResWeChatLoginHint();

    int getStringResSwitchVersion();

    int getStringResLogin();
}
