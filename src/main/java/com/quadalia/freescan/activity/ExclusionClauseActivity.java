package com.quadalia.freescan.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.quadalia.freescan.R;

/**
 * Static screen with the exclusion clause (limits of what the app's results mean), from About.
 */
public class ExclusionClauseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.title_exclusion_clause), true);
        ((TextView) findViewById(R.id.text_content)).setText(R.string.exclusion_clause_content);
    }
}
