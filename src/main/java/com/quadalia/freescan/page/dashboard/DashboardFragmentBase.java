/*
 * Shared shell for the dashboards. A subclass assigns dashboardPresenterBase before calling
 * onCreate. From then on this class forwards each lifecycle step to the presenter, adopts the view
 * and toolbar the presenter builds, and relays the presenter's item callbacks to the subclass's
 * abstract navigation methods. onDataUpdate is an empty hook that runs when the presenter reports
 * a sync-status change.
 */
package com.quadalia.freescan.page.dashboard;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadalia.freescan.fragment.FragmentBase;
import com.quadalia.freescan.page.dashboard.presenter.DashboardPresenterBase;

public abstract class DashboardFragmentBase extends FragmentBase {
    private static final String TAG = DashboardFragment.class.getSimpleName();

    protected DashboardPresenterBase dashboardPresenterBase;
    protected int bpAvgFilter = 1;
    /**
     * Adapter from presenter callbacks to this fragment's navigation methods. Both onCreateView
     * variants hand it to the presenter.
     */
    private DashboardPresenterBase.DashboardPresenterListener dashboardViewListener = new DashboardPresenterBase.DashboardPresenterListener() {
        @Override
        public void onItemPwvClicked() {
            switchToPwvPage();
        }

        @Override
        public void onItemBpLatestClicked() {
            switchToBpLatestPage();
        }

        @Override
        public void onItemArterialAgeClicked() {
            switchToArterialAgePage();
        }

        @Override
        public void onItemAfibClicked() {
            switchToAfibPage();
        }

        @Override
        public void onItemArrhythmiaClicked() {
            switchToArrhythmiaPage();
        }

        @Override
        public void onUpdateSyncStatus() {
            // The qualified call reaches the fragment's overridable hook; the listener itself has
            // no such method.
            DashboardFragmentBase.this.onDataUpdate();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds the presenter's DashboardView. This must happen before onCreateView, which
        // inflates that view.
        dashboardPresenterBase.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = dashboardPresenterBase.onCreateView(inflater,container,dashboardViewListener);
        // The toolbar comes from the view the presenter just inflated, so it is only available
        // after the call above.
        toolbar = dashboardPresenterBase.getToolBar();
        return view;
    }

    protected View onCreateViewWithToolbar(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = dashboardPresenterBase.onCreateView(inflater,container,dashboardViewListener);
        toolbar = dashboardPresenterBase.getToolBar();
        initToolbar("",false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The presenter runs first so a subclass can set headerTitle there (DashboardPresenter
        // does) before the title is applied.
        dashboardPresenterBase.onActivityCreated();
        setToolbarTitle(dashboardPresenterBase.headerTitle);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // DashboardPresenter registers its EventBus and broadcast listeners and loads records in
        // onStart, and removes the listeners in onStop, so these two calls must stay paired.
        dashboardPresenterBase.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        dashboardPresenterBase.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dashboardPresenterBase.onDestroy();
    }

    protected abstract void switchToPwvPage();
    protected abstract void switchToBpLatestPage();
    protected abstract void switchToArterialAgePage();
    protected abstract void switchToAfibPage();
    protected abstract void switchToArrhythmiaPage();

    protected void onDataUpdate() { }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setToolbarTitle(dashboardPresenterBase.headerTitle);
        // Reapplies the title and refreshes the localized text in the existing view instead of
        // recreating it.
        dashboardPresenterBase.updateViewLocalization(getView());
    }
}
