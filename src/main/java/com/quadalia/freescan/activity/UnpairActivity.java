/*
 * Offers a single unpair button that cancels the scanner connection through ADVitascanManager,
 * unbinds the paired Bluetooth device and closes the screen. The activity subscribes to EventBus
 * from onCreate to onDestroy. While subscribed, a FreeScanPairedFailEvent sends the user to
 * DevicePairingActivity and closes this screen.
 */
package com.quadalia.freescan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynovia.vitascan.api.ADVitascanManager;
import com.quadalia.freescan.R;
import com.quadalia.freescan.event.FreeScanPairedFailEvent;
import com.quadalia.freescan.util.BluetoothUtil;
import com.quadalia.freescan.view.HeaderBar;

import de.greenrobot.event.EventBus;

public class UnpairActivity extends Activity {

    private View btnUnpair;
    private HeaderBar headerBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unpair);

        initUI();
        // Registering here rather than in onStart keeps the subscription while the activity is
        // stopped, so a pairing failure still redirects the user until onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }




    private void initUI(){

        btnUnpair = findViewById(R.id.button_unpair);
        headerBar = (HeaderBar)findViewById(R.id.header_bar);
        headerBar.setTitle(getResources().getString(R.string.unpair_freescan));
        headerBar.addBackButton(this);
        btnUnpair.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The connection is cancelled before the device is unbound, and the screen
                // finishes without waiting for a result.
                ADVitascanManager.getInstance().cancelConnectVitascan();
                BluetoothUtil.unbindPairedDevice();
                finish();
            }
        });
    }

    /**
     * Opens the pairing screen and finishes this one, so pressing back does not return to the
     * unpair screen.
     */
    public void onEventMainThread(FreeScanPairedFailEvent event){
        Intent intent = new Intent();
        intent.setClass(UnpairActivity.this, DevicePairingActivity.class);
        startActivity(intent);
        finish();

    }
}
