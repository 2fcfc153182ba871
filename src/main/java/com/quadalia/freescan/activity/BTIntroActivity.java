/*
 * Shows a static Bluetooth introduction layout under a toolbar titled from title_bt_intro.
 */
package com.quadalia.freescan.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.quadalia.freescan.R;

public class BTIntroActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_intro);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.title_bt_intro), true);
    }
}
