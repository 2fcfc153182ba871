/*
 * Shows the pairing passkey while a Freescan device is being connected and closes when pairing is
 * confirmed. The device from the launch intent is handed to the shared controller, and the key is
 * read from preferences on start and whenever a show-key event arrives. A paired event clears
 * isForceClose before finishing; any other exit, including the non-cancelable error dialog, leaves
 * it set, so onDestroy ends the pending connection.
 */
package com.quadalia.freescan.activity;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynovia.api.bluetooth.model.FreescanDevice;
import com.flurry.android.FlurryAgent;
import com.quadalia.freescan.FreescanDeviceController;
import com.quadalia.freescan.R;
import com.quadalia.freescan.event.FreeScanPairedEvent;
import com.quadalia.freescan.event.FreeScanShowKeyPageEvent;
import com.quadalia.freescan.util.PreferenceHelper;

public class PasskeyActivity extends BaseActivity {

    private static final String TAG = "Passkey";

    /**
     * Once set by the paired event, later Bluetooth error messages are ignored so no exit dialog
     * appears over a successful pairing.
     */
    private boolean isPasskeyReceived = false;
    private boolean isForceClose = true;
    private TextView labelPasskey;
    private ProgressBar progressBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_passkey);
      FreescanDevice device = (FreescanDevice) getIntent().getExtras().getParcelable("freescan_device");
      // The shared controller receives the device before any key is shown.
      FreescanDeviceController.getInstance().setDeviceKey(device);

      labelPasskey = (TextView) findViewById(R.id.label_passkey);
      progressBar = (ProgressBar) findViewById(R.id.loading_bar);
      progressBar.getIndeterminateDrawable().setColorFilter(
              ContextCompat.getColor(this, R.color.green_label), PorterDuff.Mode.MULTIPLY);

      toolbar = (Toolbar) findViewById(R.id.toolbar);
      initToolbar(getString(R.string.header_passkey), true);
  }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so a key stored while the screen was hidden is shown on return.
        updatePasskey();
    }

  @Override
  protected void onDestroy() {
      super.onDestroy();
      if (isForceClose)
          freescanDeviceController.finishConnectingDevice();
  }

  public void onEventMainThread(FreeScanPairedEvent event) {
      FlurryAgent.logEvent("did_confirm_passkey");
      // Clearing this before finish keeps onDestroy from ending the connection that has just
      // paired.
      isForceClose = false;
      isPasskeyReceived = true;
      finish();
  }

    @Override
    protected void showBTErrorMsg(String msgError) {
        if (!isPasskeyReceived)
            showExitMessage(msgError);
    }

    @Override
    protected void showPasskeyFailMsg() {
        showExitMessage(getString(R.string.msg_passkey_fail));
    }

    private void showExitMessage(String msg) {
      // The dialog cannot be dismissed with back; its confirm button is the only way out, and it
      // finishes with isForceClose still true.
      AlertDialog.Builder builder = new AlertDialog.Builder(this)
              .setMessage(msg)
              .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                      finish();
                  }
              })
              .setCancelable(false);
      builder.show();
    }

    public void onEventMainThread(FreeScanShowKeyPageEvent event) {
        updatePasskey();
    }

    /**
     * The key is shown only when it has exactly 8 characters, e.g. "12345678" gives half 4 and
     * "1234-5678"; any other length, including empty, leaves the spinner running and the label
     * unchanged.
     */
    private void updatePasskey() {
      String key = PreferenceHelper.getInstance().getTempPassKey();
      int half = key.length() / 2;
      String strPasskey = key.substring(0, half) + "-" + key.substring(half, key.length());
      if (key.length() == 8) {
          progressBar.setVisibility(View.GONE);
          labelPasskey.setText(strPasskey);
      }
    }
}
