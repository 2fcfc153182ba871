/*
 * Maps a filter code to its FilterResource: 0 is day, 1 week, 2 month and 3 year. Each call
 * returns a new instance.
 */
package com.quadalia.freescan.view.chart;

import android.support.annotation.Nullable;

public class FilterResourceFactory {
    public static final int DAY_FILTER = 0;
    public static final int WEEK_FILTER = 1;
    public static final int MONTH_FILTER = 2;
    public static final int YEAR_FILTER = 3;

    @Nullable
    public static FilterResource createFilterResource(int filterType) {
        FilterResource resource = null;
        // Any other code matches no case and leaves the result null, hence @Nullable, so callers
        // must check it.
        switch (filterType) {
            case DAY_FILTER:
                resource = new DayFilterResource();
                break;
            case WEEK_FILTER:
                resource = new WeekFilterResource();
                break;
            case MONTH_FILTER:
                resource = new MonthFilterResource();
                break;
            case YEAR_FILTER:
                resource = new YearFilterResource();
                break;
        }
        return resource;
    }
}
