/*
 * Base fragment with shared helpers for its subclasses: onCreate fetches the preference and
 * manager singletons, and onActivityCreated looks up the host's header bar. Logout, token-error
 * and dialog work is handed to the host activity, which must be a BaseActivity (a HomeActivity for
 * logout and sync) and an AppCompatActivity for the toolbar helpers. Fragments nest through the
 * child container R.id.nested_fragment, and activity results and menu callbacks are passed down to
 * whatever fragment sits there.
 */
package com.quadalia.freescan.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quadalia.freescan.FreescanManager;
import com.quadalia.freescan.R;
import com.quadalia.freescan.activity.BaseActivity;
import com.quadalia.freescan.activity.HomeActivity;
import com.quadalia.freescan.event.SyncCloudProcessEvent;
import com.quadalia.freescan.util.NetworkStatusUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.view.HeaderBar;

import de.greenrobot.event.EventBus;

public class FragmentBase extends Fragment {

    private static final String TAG = FragmentBase.class.getSimpleName();

    protected static final String TAG_NEED_BACK = "need_back";
    public static final String TAG_ROOT = "root";

    /**
     * Subclasses must assign this; initToolbar, disableToolbar and setToolbarTitle dereference it.
     */
    protected Toolbar toolbar;
    /** The host's header bar (R.id.header_bar) for the fragments that use one; null elsewhere. */
    protected HeaderBar headerBar;

    /**
     * Both are set in onCreate, so they are null before that callback runs.
     */
    protected FreescanManager freescanManager;
    protected PreferenceHelper prefHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefHelper = PreferenceHelper.getInstance();
        freescanManager = FreescanManager.getInstance(getContext());

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs once the activity exists, so its view hierarchy can be searched. The cast
        // assumes any view with this id is a HeaderBar.
        headerBar = (HeaderBar) getActivity().findViewById(R.id.header_bar);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the fragment in the nested container, if there is one. A nested
        // FragmentBase repeats this step one level further down.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.nested_fragment);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Replaces the content of R.id.nested_fragment in the given manager and tags the fragment with
     * its class name. Arguments are set only when data is non-null. When backstack is true, back
     * undoes this replace.
     */
    protected void switchToNestedFragment(FragmentManager fragmentManager, Fragment fragment, Bundle data, boolean backstack) {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (data != null) {
            fragment.setArguments(data);
        }

        fragmentTransaction.replace(R.id.nested_fragment, fragment, fragment.getClass().getName());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);

        if (backstack) {
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.commit();
    }

    protected void doAccountLogout() {
        ((HomeActivity)getActivity()).doAccountLogout();
    }

    /**
     * Asks whether to upload unsynced data first. Yes posts SyncCloudProcessEvent(false) only if
     * the network check passes (that check may show its own dialog) and does not log out; No logs
     * out at once.
     */
    protected void showLogoutWarning() {

        new AlertDialog.Builder(getContext(), R.style.DialogStyle)
                .setMessage(R.string.dialog_upload_unsynched_data)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isNetworkAvailable(true)) {
                            ((HomeActivity)getActivity()).updateNotificationStatus();
                            EventBus.getDefault().post(new SyncCloudProcessEvent(false));
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doAccountLogout();
                    }
                })
                .show();
    }

    protected void showTokenErrorLogoutWarning() {
        ((BaseActivity)getActivity()).showTokenErrorLogoutWarning();
    }

    protected boolean isNetworkAvailable(boolean showDialog) {
        return NetworkStatusUtil.isNetworkAvailable(getContext(), showDialog);
    }

    /**
     * Pops the parent's child back stack up to and including the entry at index 1. With entries
     * [A, B, C], only A is left. This needs a parent fragment and at least two entries, or the
     * call throws.
     */
    protected void backToRootFragment() {
        FragmentManager currentTabFragmentManager = getParentFragment().getChildFragmentManager();
        currentTabFragmentManager.popBackStack(
                currentTabFragmentManager.getBackStackEntryAt(1).getId(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private DialogInterface.OnClickListener mLogoutListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            doAccountLogout();
        }
    };

    protected void showIntroduceDialog(int iStringResource) {
        ((BaseActivity)getActivity()).showIntroduceDialog(iStringResource);
    }

    /**
     * Makes the toolbar the action bar and clears its built-in title and subtitle, so only the
     * custom R.id.toolbar_title text shows.
     */
    protected void initToolbar(String toolbarTitle, boolean bEnableBackButton) {
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(null);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(null);
        setToolbarTitle(toolbarTitle);
        enableBackButton(bEnableBackButton);
    }

    public void disableToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    /**
     * The back icon is always set; enabled decides whether the home button shows and responds.
     */
    protected void enableBackButton(boolean enabled) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(enabled);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    protected void setToolbarTitle(String title) {

        TextView tv = (TextView)toolbar.findViewById(R.id.toolbar_title);
        tv.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button acts like system back; any other item goes to the default handling.
        switch (id) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Delegates only one level, to the nested fragment's prepareMenu, and returns false when the
     * container is empty. The cast fails if that fragment is not a FragmentBase.
     */
    public boolean onActivityPrepareOptionMenu(Menu menu) {

        FragmentBase nestedFragment = (FragmentBase) getChildFragmentManager().findFragmentById(R.id.nested_fragment);
        if (nestedFragment != null) {
            return nestedFragment.prepareMenu(menu);
        }
        return false;
    }

    public boolean prepareMenu(Menu menu) {
        return false;
    }

    /**
     * Recurses through every nesting level until a fragment with an empty container returns false,
     * so unless a subclass overrides this, no level handles the item.
     */
    public boolean onActivityOptionsItemSelected(MenuItem item) {
        FragmentBase nestedFragment = (FragmentBase) getChildFragmentManager().findFragmentById(R.id.nested_fragment);
        if (nestedFragment != null) {
            return nestedFragment.onActivityOptionsItemSelected(item);
        }
        return false;
    }

    protected void showDataPolicyExpiredDialog(boolean bCancelable) {
        ((BaseActivity)getActivity()).showDataPolicyExpiredDialog(bCancelable);
    }
}
