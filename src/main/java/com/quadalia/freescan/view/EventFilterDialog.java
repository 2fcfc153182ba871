/*
 * Builds a filter panel with day, week, month and year period buttons above an embedded
 * EventEditDialog running in filter mode. Each period button stores a numeric code in dayFilter,
 * and updateDayFilter then highlights the matching button. The button codes are 1 for day, 8 for
 * week, 3 for month and 6 for year, and 3 is the default. The event selection is passed through as
 * the grid's 1-based ID, with 0 meaning no event filter.
 */
package com.quadalia.freescan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quadalia.freescan.R;

public class EventFilterDialog extends LinearLayout{
    private Context context;

    private EventEditDialog eventEditDialog;

    /**
     * Starts as the month code, so the month button is highlighted once the constructor calls
     * updateDayFilter.
     */
    private int dayFilter = 3;
    private View btnWeek,btnMonth,btnDay,btnYear;
    private View btnClear;

    public EventFilterDialog(Context context) {
        super(context);
        this.context=context;
        initUI();
    }

    public EventFilterDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initUI();
    }

    private void initUI(){
        LayoutInflater.from(context).inflate(R.layout.dialog_event_filter,this,true);
        this.setOrientation(LinearLayout.VERTICAL);

        btnDay = findViewById(R.id.btn_filter_day);
        btnDay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dayFilter = 1;
                updateDayFilter();
            }
        });
        btnWeek = findViewById(R.id.btn_filter_week);
        btnWeek.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dayFilter = 8;
                updateDayFilter();
            }
        });

        btnMonth = findViewById(R.id.btn_filter_month);
        btnMonth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dayFilter = 3;
                updateDayFilter();
            }
        });
        btnYear = findViewById(R.id.btn_filter_year);
        btnYear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dayFilter = 6;
                updateDayFilter();
            }
        });

        // The layout must hold an EventEditDialog with this id. Filter mode lets a second tap on
        // the selected event remove the event filter.
        eventEditDialog = (EventEditDialog) findViewById(R.id.event_grid);
        eventEditDialog.setTitle(context.getString(R.string.event_filter));
        eventEditDialog.setFilterMode(true);
        updateDayFilter();
    }

    /**
     * Get day filter in this dialog.<br/>
     * Default one month.
     * @return
     */
    public int getDayFilter(){
        return dayFilter;
    }

    /**
     * Get event selected in this dialog.
     * @return The ID of event selected (index + 1).<br/>
     * If nothing is selected, return 0.
     */
    public int getEventFilter(){
        return eventEditDialog.getSelectedEvent();
    }

    /**
     * eventID is 1-based, so 0 clears the event filter.
     */
    public void setEventFilter(int eventID){
        eventEditDialog.setSelectEvent(eventID);
    }

    /**
     * Set day filter in this dialog (one month by default).
     * @param filter Day filter.
     */
    public void setDayFilter(int filter){
        // A code with no case in updateDayFilter, such as 4, is stored but leaves the button
        // highlights unchanged.
        dayFilter = filter;
        updateDayFilter();
    }

    private void updateDayFilter(){
        // Codes 2 and 8 both highlight the week button. Each case sets all four buttons, so
        // exactly one button is marked.
        switch (dayFilter){
            case 1:
                btnDay.setSelected(true);
                btnWeek.setSelected(false);
                btnMonth.setSelected(false);
                btnYear.setSelected(false);
                    break;
            case 2:
                btnDay.setSelected(false);
                btnWeek.setSelected(true);
                btnMonth.setSelected(false);
                btnYear.setSelected(false);
            break;
            case 3:
                btnDay.setSelected(false);
                btnWeek.setSelected(false);
                btnMonth.setSelected(true);
                btnYear.setSelected(false);
            break;
            case 6:
                btnDay.setSelected(false);
                btnWeek.setSelected(false);
                btnMonth.setSelected(false);
                btnYear.setSelected(true);
            break;
            case 8:
                btnDay.setSelected(false);
                btnWeek.setSelected(true);
                btnMonth.setSelected(false);
                btnYear.setSelected(false);
            break;
        }
    }
}
