/*
 * Template for dashboard presenters. It owns the DashboardView, keeps the current record list, and
 * turns view clicks into DashboardPresenterListener calls. Subclasses supply records, birth date,
 * sex and questionnaire version. prepareRecordData converts the birth date to an age with
 * RecordAlgorithmUtil and pushes all of them to the view. Calls are expected in this order:
 * constructor; onCreate, which builds the view; onCreateView, which binds the listener, inflates
 * the layout and captures the toolbar; then onStart, which loads data.
 */
package com.quadalia.freescan.page.dashboard.presenter;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadalia.freescan.algorithm.RecordAlgorithmUtil;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.dashboard.DashboardFragment;
import com.quadalia.freescan.page.dashboard.view.DashboardView;

import java.util.ArrayList;

public abstract class DashboardPresenterBase {
    private static final String TAG = DashboardFragment.class.getSimpleName();

    protected Context context;
    protected DashboardView dashboardView;
    protected DashboardPresenterListener presenterListener;
    protected Toolbar toolbar;
    public String headerTitle = "";
    protected int bpAvgFilter = 1;
    /**
     * Read only once, when onCreate constructs the DashboardView. A subclass must set it before
     * then for it to take effect.
     */
    protected boolean showUpdateTime = true;

    /**
     * Cleared and refilled rather than replaced, so the view always receives the same list
     * instance.
     */
    private ArrayList<MeasureRecord> measureRecords = new ArrayList<>();

    /**
     * onUpdateSyncStatus is called directly by subclasses. The view adapter below forwards only
     * the five item clicks.
     */
    public interface DashboardPresenterListener {
        void onItemPwvClicked();
        void onItemBpLatestClicked();
        void onItemArterialAgeClicked();
        void onItemAfibClicked();
        void onItemArrhythmiaClicked();
        void onUpdateSyncStatus();
    }

    public DashboardPresenterBase(Context context) {
        this.context = context;
    }

    public void onCreate() {
        dashboardView = new DashboardView(context, showUpdateTime);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, DashboardPresenterListener listener) {
        // The listener must be stored before any click can arrive, because every forwarding
        // callback below dereferences it.
        presenterListener = listener;

        dashboardView.setDashboardViewListener(dashboardViewListener);

        // Requires onCreate to have run first; otherwise dashboardView is null here.
        View view = dashboardView.getView(inflater, container);
        toolbar = dashboardView.getToolbar();

        return view;
    }

    public void onActivityCreated() {

    }

    public void onStart() {
        prepareRecordData();
    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    protected void prepareRecordData() {
        measureRecords.clear();
        // getMeasureRecords must not return null, because addAll throws NullPointerException on a
        // null collection.
        measureRecords.addAll(getMeasureRecords());

        // Gathers the subclass's values on every refresh. The birth string is converted to an age
        // in years before it reaches the view.
        dashboardView.updateUI(measureRecords, RecordAlgorithmUtil.getActualAge(getBirth()), isMale(), getQuestionnaireVersion());
    }

    protected void resetUI() {
        dashboardView.resetUI();
    }

    protected void enableButtons(boolean enable) {
        dashboardView.enableButtons(enable);
    }

    public Toolbar getToolBar() {
        return toolbar;
    }

    /**
     * Relays the five item clicks to presenterListener. A click before onCreateView has set that
     * listener would fail on null.
     */
    private DashboardView.DashboardViewListener dashboardViewListener = new DashboardView.DashboardViewListener() {
        @Override
        public void onItemPwvClicked() {
            presenterListener.onItemPwvClicked();
        }

        @Override
        public void onItemBpLatestClicked() {
            presenterListener.onItemBpLatestClicked();
        }

        @Override
        public void onItemArterialAgeClicked() {
            presenterListener.onItemArterialAgeClicked();
        }

        @Override
        public void onItemAfibClicked() {
            presenterListener.onItemAfibClicked();
        }

        @Override
        public void onItemArrhythmiaClicked() {
            presenterListener.onItemArrhythmiaClicked();
        }
    };

    protected abstract ArrayList<MeasureRecord> getMeasureRecords();
    protected abstract int getQuestionnaireVersion();
    protected abstract String getBirth();
    protected abstract boolean isMale();

    public void updateViewLocalization(View view) {
        dashboardView.updateViewLocalization(view);
    }
}
