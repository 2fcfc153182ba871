/*
 * Shared table screen for measurement records: it inflates the list layout, builds a header bar
 * with chart and filter buttons, and shows the records filtered by event. Subclasses supply the
 * data through getMeasureRecords, the two page switches, and the swipe menu creator and listener,
 * which must be assigned before onActivityCreated. onCreate reads the filter arguments,
 * onCreateView finds the views, and onActivityCreated builds the header and adapter. onStart then
 * calls prepareRecordData, which copies the subclass's records and has updateUI filter them into
 * the adapter and toggle the empty message.
 */
package com.quadalia.freescan.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cynovia.api.bluetooth.ADLog;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quadalia.freescan.R;
import com.quadalia.freescan.adapter.MeasureRecordListAdapter;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.MeasureRecordFilterUtil;
import com.quadalia.freescan.util.PreferenceHelper;
import com.quadalia.freescan.util.SRAccountInfo;
import com.quadalia.freescan.view.EmptyMessageView;
import com.quadalia.freescan.view.EventEditDialog;
import com.quadalia.freescan.view.HeaderBar;

import java.util.ArrayList;
import java.util.List;

public abstract class TableFragmentBase extends FragmentBase {


    private final static String TAG = "TableFragmentBase";

    // Header menu item tags
    protected static final int MENU_CHART = 0;
    protected static final int MENU_FILTER = 1;

    // data
    private MeasureRecordListAdapter mRecordListAdapter = null;
    /**
     * Unfiltered copy of the subclass's records; updateUI derives the displayed rows from it on
     * every refresh.
     */
    private ArrayList<MeasureRecord> measureRecords = new ArrayList<>();

    private AlertDialog dialogEditEvent = null;
    private AlertDialog dialogDeleteEvent = null;
    private AlertDialog dialogFilter = null;

    // UI components
    protected SwipeMenuListView recordListView;
    private EmptyMessageView emptyMessageView;

    // Header bar
    protected String headerTitle = "";

    protected SwipeMenuCreator swipeMenuCreator;
    protected SwipeMenuListView.OnMenuItemClickListener onSwipeMenuItemClickListener;

    // Filter event
    protected int displayEventFilter = -1;
    // Displayed data interval
    protected int mSelectedDisplayInterval = 1;

    // User information
    protected SRAccountInfo srAccountInfo;

    public TableFragmentBase() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The defaults match the field initialisers, so a fragment opened without these keys
            // shows all events with interval 1.
            displayEventFilter = getArguments().getInt("event_filter", -1);
            mSelectedDisplayInterval = getArguments().getInt("display_interval", 1);
        }
        srAccountInfo = new SRAccountInfo(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_table, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHeaderBar();
        initSwipeMenuList();
        // prefHelper becomes available only here, after the header and list are built, so subclass
        // code that reads it must run later.
        prefHelper = PreferenceHelper.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start picks up records that changed while the fragment was stopped.
        prepareRecordData();
    }

    @Override
    public void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }

    protected void prepareRecordData() {
        // Clearing and refilling keeps the same list object the adapter was created with rather
        // than replacing it.
        measureRecords.clear();
        measureRecords.addAll(getMeasureRecords());
        updateUI();
    }

    protected abstract ArrayList<MeasureRecord> getMeasureRecords();

    private void initUI(View view) {
        recordListView = (SwipeMenuListView) view.findViewById(R.id.bp_list);
        emptyMessageView = (EmptyMessageView) view.findViewById(R.id.empty_view);
    }

    protected MeasureRecord getRecordAtPosition(int position) {
        // Positions refer to the adapter's filtered rows, not to measureRecords, so a swipe
        // position maps to the row actually shown.
        return mRecordListAdapter.getItemAtPosition(position);
    }

    protected MeasureRecord removeRecord(MeasureRecord measureRecord) {
        return mRecordListAdapter.removeRecord(measureRecord);
    }

    private void initHeaderBar() {
        // Reset header bar
        headerBar.resetHeaderItems();
        // headerTitle has to be set by the subclass before this point, or the header shows an
        // empty title.
        headerBar.setTitle(headerTitle);
        headerBar.addBackButton(getActivity());
        headerBar.addRightView(R.drawable.selector_btn_chart, MENU_CHART);
        headerBar.addRightView(R.drawable.btn_down_arrow_filtered, MENU_FILTER);
        headerBar.setOnHeaderItemClickListener(new HeaderBar.OnHeaderItemClickListener() {
            @Override
            public void onRightItemClick(int tag) {
                switch (tag) {
                    case MENU_CHART:
                        switchToChartPage();
                        break;
                    case MENU_FILTER:
                        showFilterDialog();
                        break;
                }
            }
        });
    }

    protected abstract void switchToChartPage();

    protected abstract void switchToWaveFormPage(int recordId, int[] recordIds);

    // ==============================================================================
    //                                  Swipe List
    // ==============================================================================

    private void initSwipeMenuList() {
        // Init adapter
        mRecordListAdapter = new MeasureRecordListAdapter(getContext(), measureRecords);
        // Add adapter to list
        recordListView.setAdapter(mRecordListAdapter);
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MeasureRecord record = mRecordListAdapter.getItemAtPosition(position);
                List<MeasureRecord> list = mRecordListAdapter.getListData();
                // Collects the IDs of the rows currently displayed, in order; e.g. rows with IDs
                // 5, 8 and 9 and a tap at position 1 open the waveform page with 8 and [5, 8, 9].
                int[] all_ids = new int[list.size()];
                for (int i = 0; i < list.size(); ++i) {
                    all_ids[i] = list.get(i).getID();
                }
                switchToWaveFormPage(record.getID(), all_ids);
            }
        });

        // set creator
        recordListView.setMenuCreator(swipeMenuCreator);

        // set listener
        recordListView.setOnMenuItemClickListener(onSwipeMenuItemClickListener);
    }

    // ==============================================================================
    //                                  Filter Event
    // ==============================================================================

    private void showFilterDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final EventEditDialog eventEditDialog = new EventEditDialog(getContext());
        eventEditDialog.setFilterMode(true);
        // Only an active filter is preselected; with no filter the dialog opens without a
        // selection.
        if (displayEventFilter > 0) {
            eventEditDialog.setSelectEvent(displayEventFilter);
        }

        dialogBuilder.setView(eventEditDialog);
        // Confirm is placed on the negative button and cancel on the neutral one; confirming
        // stores whatever event the dialog reports and rebuilds the table with it.
        dialogBuilder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                displayEventFilter = eventEditDialog.getSelectedEvent();
                prepareRecordData();
            }
        });
        dialogBuilder.setNeutralButton(R.string.cancel, null);
        dialogFilter = dialogBuilder.show();

    }

    private void updateUI() {
        ADLog.d(TAG, "headerBar.getMenuItem(MENU_FILTER) == " + headerBar.getMenuItem(MENU_FILTER));

        // display filtered icon if the filter is applied.
        if ( headerBar.getMenuItem(MENU_FILTER) != null) {
            headerBar.getMenuItem(MENU_FILTER).setImageResource(displayEventFilter > 0 ? R.drawable.btn_down_arrow_filtered :
                    R.drawable.btn_down_arrow_normal);
        }

        ArrayList<MeasureRecord> filterRecords = new ArrayList<>();
        // With filter 3, only the records getRecordsByEvent returns for event 3 are displayed;
        // otherwise every record is.
        if (displayEventFilter > 0) {
            filterRecords.addAll(MeasureRecordFilterUtil.getRecordsByEvent(measureRecords, displayEventFilter));
        } else {
            filterRecords.addAll(measureRecords);
        }

        mRecordListAdapter.setListData(filterRecords);
        // An empty result, whether from no data or from a filter with no matches, shows the
        // no-data message instead of the list.
        if (filterRecords.isEmpty()) {
            emptyMessageView.showMessage(getString(R.string.no_available_data), false);
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    // Dismiss dialogs in the lifecycle
    private void dismissDialog() {
        if (dialogEditEvent != null) {
            dialogEditEvent.dismiss();
            dialogEditEvent = null;
        }
        if (dialogFilter != null) {
            dialogFilter.dismiss();
            dialogFilter = null;
        }
        if (dialogDeleteEvent != null) {
            dialogDeleteEvent.dismiss();
            dialogDeleteEvent = null;
        }
    }
}
