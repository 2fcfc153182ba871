/*
 * Read-only text page. It sets up the toolbar with a working back arrow, then fills the shared
 * text layout with the critical-update content. CustomMessageUtil.getHtmlSpanned turns that
 * content into styled text, sized by a dimension resource.
 */
package com.quadalia.freescan.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.quadalia.freescan.R;
import com.quadalia.freescan.util.CustomMessageUtil;

/**
 * The critical-update notes that Home shows once as a dialog, to read again from About.
 */
public class CriticalUpdateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        // toolbar must be set before initToolbar, which reads it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.critical_update_notification), true);
        ((TextView) findViewById(R.id.text_content)).setText(CustomMessageUtil.getHtmlSpanned(this,
                R.string.critical_update_content, R.dimen.dialog_spannable_icon_size));
    }
}
