/*
 * Holds the settings for filtering records: normal, a duration, an event index, two fixed flags
 * and includeWarning. It passes them between components as a Parcelable, through writeToParcel and
 * the Parcel constructor used by CREATOR. parsingFilterLabel turns the event index into a display
 * label.
 */
package com.quadalia.freescan.page.recordfilter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quadalia.freescan.R;
import com.quadalia.freescan.util.MedSenseEvents;

public class RecordFilter implements Parcelable {
    public boolean normal = true;
    public int duration = Duration.filterDuration30;
    /**
     * -1 means all events and 0 means no event. A positive value is a 1-based index into the event
     * labels.
     */
    public int event = -1;
    public boolean durationFixed = false;
    public boolean typeFixed = false;
    public boolean includeWarning = true;

    public RecordFilter(){
    }

    /**
     * The reads must keep writeToParcel's order and types (byte, int, int, byte, byte, byte), or
     * every later field reads shifted data.
     */
    public RecordFilter(Parcel in){
        normal = in.readByte() != 0;
        duration = in.readInt();
        event = in.readInt();
        durationFixed = in.readByte() != 0;
        typeFixed = in.readByte() != 0;
        includeWarning = in.readByte() != 0;
    }

    public RecordFilter(boolean normal, int duration, int event, boolean durationFixed, boolean typeFixed, boolean includeWarning){
        this.normal = normal;
        this.duration = duration;
        this.event = event;
        this.durationFixed = durationFixed;
        this.typeFixed = typeFixed;
        this.includeWarning = includeWarning;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as 1 or 0 because the reader treats any non-zero byte as true.
        dest.writeByte((byte) (normal ? 1:0));
        dest.writeInt(duration);
        dest.writeInt(event);
        dest.writeByte((byte) (durationFixed ? 1:0));
        dest.writeByte((byte) (typeFixed ? 1:0));
        dest.writeByte((byte) (includeWarning ? 1:0));
    }

    public static final Creator<RecordFilter> CREATOR = new Creator<RecordFilter>() {
        @Override
        public RecordFilter createFromParcel(Parcel in) {
            return new RecordFilter(in);
        }

        @Override
        public RecordFilter[] newArray(int size) {
            return new RecordFilter[size];
        }
    };

    public static class Duration{
        /**
         * -1 is the sentinel for no duration limit. The other constants hold their own number, 30
         * or 90.
         */
        public final static int all=-1;
        public final static int filterDuration30=30;
        public final static int filterDuration90=90;
    }

    public String parsingFilterLabel(Context context) {
        StringBuilder filterString = new StringBuilder();
        // Any negative event takes this branch, not only -1.
        if(this.event < 0) {
            filterString.append(context.getString(R.string.all_event));
        } else if(this.event == 0) {
            filterString.append(context.getString(R.string.no_event));
        } else if(this.event <= MedSenseEvents.EVENT_RESOURCE_LIST.length){
            String[] xAxisLabelList = MedSenseEvents.getEventLabels(context);
            // Converts the 1-based event to an array index. For example, event 2 reads label 1.
            filterString.append(xAxisLabelList[this.event-1]);
        }
        return filterString.toString();
    }

}
