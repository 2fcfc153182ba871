/*
 * Hosts the arterial-age screen for a friend and hands all data and view work to
 * ArterialAgePresenterFriend. onCreate wires the presenter to the inflated layout and the
 * launching intent, takes its toolbar, and registers a listener that shows a no-data dialog when
 * the presenter reports no friend. Each onStart refreshes the data and then redraws. An info menu
 * item opens the arterial age introduction dialog.
 */
package com.quadalia.freescan.page.arterial;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;

import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.BaseActivity;

public class ArterialAgeActivity extends BaseActivity {

    private ArterialAgePresenterFriend arterialAgePresenterFriend;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created before setContentView, but initUI runs only after the layout
        // exists so it can find its views under R.id.root.
        arterialAgePresenterFriend = new ArterialAgePresenterFriend(this);
        setContentView(R.layout.view_arterial_age);
        arterialAgePresenterFriend.initUI(findViewById(R.id.root));
        arterialAgePresenterFriend.initComponent(getIntent());
        // The toolbar comes from the presenter's bound views and is assigned before initToolbar
        // configures the title and back navigation.
        toolbar = arterialAgePresenterFriend.getToolbar();
        initToolbar(getString(R.string.dashboard_arterial_age), true);
        arterialAgePresenterFriend.setStatusListener(new ArterialAgePresenterFriend.StatusListener() {
            @Override
            public void onNoFriend() {
                showNoFriendDialog();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Data is refreshed before the redraw so updateUI works on current records.
        arterialAgePresenterFriend.updateData();
        arterialAgePresenterFriend.updateUI();
    }
    private void showNoFriendDialog(){
        // Both the confirm and cancel handlers are empty, so the dialog only dismisses and the
        // screen stays open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_no_data))
                .setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });

        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Menu.FIRST serves as the item id that onOptionsItemSelected matches below.
        MenuItem itemIntro = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "info");
        itemIntro.setIcon(R.drawable.menu_intro);
        itemIntro.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == Menu.FIRST) {
            showIntroduceDialog(R.string.arterial_age_intro);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
