/*
 * Shows the app's current version and the stored latest version, and offers two buttons. Each
 * button logs an analytics event and opens its own screen. The current version comes from
 * DeviceInfoUtil and the latest version from the inherited preferenceHelper. Nothing is refreshed
 * after onCreate, so the labels keep whatever values they had when the screen was built.
 */
package com.quadalia.freescan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.R;
import com.quadalia.freescan.util.DeviceInfoUtil;

public class AboutUsActivity extends BaseActivity {
    private View btnExclusionClause, btnCriticalUpdate;
    private TextView labelCurrentVersion;
    private TextView labelLatestVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // The inherited toolbar field is assigned from the layout before initToolbar is called,
        // the same order every screen in this package uses.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(getString(R.string.pref_about), true);

        labelCurrentVersion = (TextView) findViewById(R.id.label_current_ver);
        labelCurrentVersion.setText(DeviceInfoUtil.getAppDisplayVersion());
        labelLatestVersion = (TextView) findViewById(R.id.label_latest_ver);
        // Shows whatever latest version the preferences hold at creation time. This screen does
        // not fetch it.
        labelLatestVersion.setText(preferenceHelper.getLatestAppVersion());

        btnExclusionClause = findViewById(R.id.btn_exclusion_clause);
        btnExclusionClause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("restriction");
                Intent intent = new Intent(AboutUsActivity.this, ExclusionClauseActivity.class);
                startActivity(intent);
            }
        });

        btnCriticalUpdate = findViewById(R.id.btn_update_notification);

        // Like the exclusion-clause button, this logs a Flurry event before it starts the next
        // activity. This screen stays on the back stack.
        btnCriticalUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("critical_update");
                Intent intent = new Intent(AboutUsActivity.this, CriticalUpdateActivity.class);
                startActivity(intent);

            }
        });
    }

}
