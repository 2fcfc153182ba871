/*
 * Filters, groups, averages and orders lists of MeasureRecord by their dates. The window filters
 * build a lower bound at the last millisecond of a day some days from now and an upper bound at a
 * later midnight, both with Calendar.getInstance in the default time zone, and keep records
 * strictly between them. The grouping helpers walk a list once and start a new group whenever a
 * record stops matching the group's first record, so only adjacent records merge and the input
 * order decides the groups. Each group collapses into one averaged record. The three-argument
 * filter chains date range, warning and event checks, then sorts newest first.
 */
package com.quadalia.freescan.util;

import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.page.recordfilter.DataTypeFilter;
import com.quadalia.freescan.page.recordfilter.RecordFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

public class MeasureRecordFilterUtil {

    public static final int WAVEFORM_DATA_LENGTH = 2560;

    /**
     * Linear scan that returns the first record whose ID equals record_id, or null when none
     * matches or the list is empty.
     */
    public static MeasureRecord getRecordById (ArrayList<MeasureRecord> records, int record_id) {
        MeasureRecord record = null;
        for (MeasureRecord rec : records) {
            if (rec.getID() == record_id) {
                record = rec;
                break;
            }
        }
        return record;
    }

    /**
     * Keeps every record with the given event ID in input order; the result is a new list even
     * when nothing matches.
     */
    public static ArrayList<MeasureRecord> getRecordsByEvent(ArrayList<MeasureRecord> full_list, int event_id) {
        ArrayList<MeasureRecord> list = new ArrayList<>();
        for (MeasureRecord record : full_list) {
            if(record.getEventId() == event_id) {
                list.add(record);
            }
        }
        return list;
    }

    /**
     * Averages runs of adjacent records that share calendar year and month. The list is not sorted
     * here, so records of one month split into several averages unless the caller passes them
     * already ordered by date.
     */
    public static ArrayList<MeasureRecord> getAverageRecordsByMonth(ArrayList<MeasureRecord> full_list) {
        ArrayList<MeasureRecord> ret = getAverageRecordsByComparator(full_list, new Comparator<MeasureRecord>() {
            @Override
            public int compare(MeasureRecord lhs, MeasureRecord rhs) {
                int ret = 0;
                //compare year and month only
                Calendar l = Calendar.getInstance();
                l.setTime(lhs.getDate());
                Calendar r = Calendar.getInstance();
                r.setTime(rhs.getDate());

                // Checking YEAR as well as MONTH keeps January of two different years in separate
                // groups.
                if(l.get(Calendar.YEAR) == r.get(Calendar.YEAR) &&
                        l.get(Calendar.MONTH) == r.get(Calendar.MONTH)) {
                    ret = 1;
                }
                return ret;
            }
        });
        return ret;
    }

    public static ArrayList<MeasureRecord> getAverageRecordsByHour(ArrayList<MeasureRecord> full_list) {
        // Sorts a copy so the caller's list keeps its order. The sort is newest first, so each
        // hour's records sit next to each other before the grouping pass.
        ArrayList<MeasureRecord> list_to_sort = new ArrayList<>(full_list);
        MeasureRecordFilterUtil.sortRecordListByRecordDate(list_to_sort);

        ArrayList<MeasureRecord> ret = getAverageRecordsByComparator(list_to_sort, new Comparator<MeasureRecord>() {
            @Override
            public int compare(MeasureRecord lhs, MeasureRecord rhs) {
                int ret = 0;
                //compare year, day of year and hour only
                Calendar l = Calendar.getInstance();
                l.setTime(lhs.getDate());
                Calendar r = Calendar.getInstance();
                r.setTime(rhs.getDate());

                // YEAR plus DAY_OF_YEAR identifies a calendar day, and HOUR_OF_DAY runs 0 to 23,
                // so 14:05 and 14:59 on one day merge while 15:00 starts a new group.
                if(l.get(Calendar.YEAR) == r.get(Calendar.YEAR) &&
                   l.get(Calendar.DAY_OF_YEAR) == r.get(Calendar.DAY_OF_YEAR) &&
                   l.get(Calendar.HOUR_OF_DAY) == r.get(Calendar.HOUR_OF_DAY)) {
                    ret = 1;
                }
                return ret;
            }
        });
        return ret;
    }

    /**
     * Same grouping as the hour version but by calendar day, and without sorting first.
     */
    public static ArrayList<MeasureRecord> getAverageRecordsByDay(ArrayList<MeasureRecord> full_list) {
        ArrayList<MeasureRecord> ret = getAverageRecordsByComparator(full_list, new Comparator<MeasureRecord>() {
            @Override
            public int compare(MeasureRecord lhs, MeasureRecord rhs) {
                int ret = 0;
                //compare day only
                if(DateUtils.isSameDay(lhs.getDate(), rhs.getDate())){
                    ret = 1;
                }
                return ret;
            }
        });
        return ret;
    }

    /**
     * Public one-argument entry that groups adjacent records of the same calendar day and averages
     * them with calcAverageRoundedValues, which sums each record's rounded PWV instead of the raw
     * value.
     */
    public static ArrayList<MeasureRecord> getAverageRoundedRecordsByComparator(ArrayList<MeasureRecord> full_list) {
        ArrayList<MeasureRecord> ret = getAverageRoundedRecordsByComparator(full_list, new Comparator<MeasureRecord>() {
            @Override
            public int compare(MeasureRecord lhs, MeasureRecord rhs) {
                int ret = 0;
                //compare day only
                if(DateUtils.isSameDay(lhs.getDate(), rhs.getDate())){
                    ret = 1;
                }
                return ret;
            }
        });
        return ret;
    }

    /**
     * Filters only; no average is computed. The window covers seven calendar days counting today.
     */
    public static ArrayList<MeasureRecord> getAverage7Days(ArrayList<MeasureRecord> measureRecords) {
        ArrayList<MeasureRecord> records = new ArrayList<>();

        Calendar before = Calendar.getInstance();
        // The lower bound is the last millisecond of the day seven days back, and after() is
        // strict. On the 10th, for example, the oldest kept record is from the 4th at 00:00.
        before.add(Calendar.DATE, -7);
        before.set(Calendar.HOUR_OF_DAY , 23);
        before.set(Calendar.MINUTE,59);
        before.set(Calendar.SECOND,59);
        before.set(Calendar.MILLISECOND, 999);
        // Midnight opening tomorrow, compared with strict before(), keeps every time of today and
        // drops later dates.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY , 0);
        tomorrow.set(Calendar.MINUTE,0);
        tomorrow.set(Calendar.SECOND,0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < measureRecords.size(); i++) {
            Calendar recordTime = Calendar.getInstance();
            recordTime.setTime(measureRecords.get(i).getDate());
            if (recordTime.after(before) && recordTime.before(tomorrow)) {
                records.add(measureRecords.get(i));
            }
        }

        return records;
    }

    /**
     * Same bounds as getAverage7Days but spanning thirty calendar days counting today; it filters
     * only.
     */
    public static ArrayList<MeasureRecord> getAverage30Days(ArrayList<MeasureRecord> measureRecords) {
        ArrayList<MeasureRecord> records = new ArrayList<>();

        Calendar before = Calendar.getInstance();
        before.add(Calendar.DATE,-30);
        before.set(Calendar.HOUR_OF_DAY , 23);
        before.set(Calendar.MINUTE,59);
        before.set(Calendar.SECOND,59);
        before.set(Calendar.MILLISECOND, 999);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY , 0);
        tomorrow.set(Calendar.MINUTE,0);
        tomorrow.set(Calendar.SECOND,0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < measureRecords.size(); i++) {
            Calendar recordTime = Calendar.getInstance();
            recordTime.setTime(measureRecords.get(i).getDate());
            if (recordTime.after(before) && recordTime.before(tomorrow)) {
                records.add(measureRecords.get(i));
            }
        }

        return records;
    }

    /**
     * Keeps records whose local hour is 3 through 14, so 02:59 and 15:00 are both dropped; no
     * average is computed here.
     */
    public static ArrayList<MeasureRecord> getAverageMorning(ArrayList<MeasureRecord> measureRecords) {
        ArrayList<MeasureRecord> records = new ArrayList<>();

        for (int i = 0; i < measureRecords.size(); i++) {
            Calendar recordTime = Calendar.getInstance();
            recordTime.setTime(measureRecords.get(i).getDate());
            int hourOfDay = recordTime.get(Calendar.HOUR_OF_DAY);
            if (hourOfDay >= 3 && hourOfDay < 15) {
                records.add(measureRecords.get(i));
            }
        }

        return records;
    }

    /**
     * Single-pass grouping. The comparator is not an ordering: a positive result means the record
     * joins the current group, and anything else closes it. Each record is tested against
     * temp.get(0), the group's first member, not its last. Day values 5, 5, 4, 5 in that order
     * yield three averages: (5,5), (4) and (5).
     */
    private static ArrayList<MeasureRecord> getAverageRecordsByComparator(
            ArrayList<MeasureRecord> full_list, Comparator<MeasureRecord> comparator) {
        ArrayList<MeasureRecord> ret = new ArrayList<>();
        ArrayList<MeasureRecord> temp = new ArrayList<>();
        for (MeasureRecord record : full_list) {
            // An empty temp always accepts the record, so temp is never empty when it is averaged.
            if (temp.size() == 0 ||
                    comparator.compare(temp.get(0), record) > 0) { //same
                temp.add(record);
            } else { //not same
                MeasureRecord avg = calcAverageValues(temp);
                ret.add(avg);
                temp.clear();
                temp.add(record);
            }
        }
        // Flushes the last open group. An empty input never enters the loop and returns an empty
        // list.
        if (temp.size() != 0) {
            MeasureRecord avg = calcAverageValues(temp);
            ret.add(avg);
        }
        return ret;
    }

    /**
     * Same single-pass grouping as getAverageRecordsByComparator, but each group is averaged with
     * calcAverageRoundedValues.
     */
    private static ArrayList<MeasureRecord> getAverageRoundedRecordsByComparator(
            ArrayList<MeasureRecord> full_list, Comparator<MeasureRecord> comparator) {
        ArrayList<MeasureRecord> ret = new ArrayList<>();
        ArrayList<MeasureRecord> temp = new ArrayList<>();
        for (MeasureRecord record : full_list) {
            if (temp.size() == 0 ||
                    comparator.compare(temp.get(0), record) > 0) { //same
                temp.add(record);
            } else { //not same
                MeasureRecord avg = calcAverageRoundedValues(temp);
                ret.add(avg);
                temp.clear();
                temp.add(record);
            }
        }
        if (temp.size() != 0) {
            MeasureRecord avg = calcAverageRoundedValues(temp);
            ret.add(avg);
        }
        return ret;
    }

    /**
     * Sums blood pressure and heart rate in floats and PWV in a double, then divides each sum by
     * the count. It rounds through MathUtils, passing 0 for the first three values and 1 for PWV.
     * The list must be non-empty because the date is read from records.get(0); the groupers only
     * call it with non-empty groups.
     */
    public static MeasureRecord calcAverageValues(List<MeasureRecord> records) {
        MeasureRecord average = new MeasureRecord();
        float sbp = 0, dbp = 0, hr = 0;
        double pwv = 0;
        for (MeasureRecord rec : records) {
            sbp += rec.getSbp();
            dbp += rec.getDbp();
            hr += rec.getHr();
            pwv += rec.getPwv();
        }
        average.setSbp((int) MathUtils.getFloatRoundingValue(sbp / records.size(), 0));
        average.setDbp((int) MathUtils.getFloatRoundingValue(dbp / records.size(), 0));
        average.setHr( (int) MathUtils.getFloatRoundingValue(hr / records.size(), 0));
        average.setPwv(MathUtils.getDoubleRoundingValue(pwv / records.size(), 1));
        // The average takes the first record's timestamps, which is the newest of the group when
        // the list runs newest first.
        average.setDate(records.get(0).getDate());
        average.setOriginalDate(records.get(0).getOriginalDate());
        return average;
    }

    /**
     * Same as calcAverageValues except that it sums getRoundedPWV in a float and rounds the
     * pressures and rate with getIntRoundingValue, so no int cast is needed.
     */
    public static MeasureRecord calcAverageRoundedValues(List<MeasureRecord> records) {
        MeasureRecord average = new MeasureRecord();
        float sbp = 0, dbp = 0, hr = 0;
        float pwv = 0;
        for (MeasureRecord rec : records) {
            sbp += rec.getSbp();
            dbp += rec.getDbp();
            hr += rec.getHr();
            pwv += rec.getRoundedPWV();
        }
        average.setSbp(MathUtils.getIntRoundingValue(sbp / records.size(), 0));
        average.setDbp(MathUtils.getIntRoundingValue(dbp / records.size(), 0));
        average.setHr( MathUtils.getIntRoundingValue(hr / records.size(), 0));
        average.setPwv(MathUtils.getDoubleRoundingValue(pwv / records.size(), 1));
        average.setDate(records.get(0).getDate());
        average.setOriginalDate(records.get(0).getOriginalDate());
        return average;
    }

    /**
     * Sorts in place, newest date first, because compareResult inverts the sign. For records with
     * the same date, the larger parsed synchedAt comes first. A record with a null synchedAt goes
     * ahead of one that has a value. Any remaining ties put the larger ID first. A non-numeric
     * synchedAt makes Long.valueOf throw NumberFormatException.
     */
    public static void sortRecordListByRecordDate(List<MeasureRecord> list) {
        Collections.sort(list, new Comparator<MeasureRecord>() {
            @Override
            public int compare(MeasureRecord lhs, MeasureRecord rhs) {
                int ret = compareResult(lhs.getDate().getTime() - rhs.getDate().getTime());
                if (ret == 0) {
                    String lhsSynchAt = lhs.getSynchedAt();
                    String rhsSynchAt = rhs.getSynchedAt();
                    if (lhsSynchAt != null && rhsSynchAt != null) {
                        ret = compareResult(Long.valueOf(lhs.getSynchedAt()) - Long.valueOf(rhs.getSynchedAt()));
                        if (ret != 0) return ret;
                    } else if (!(lhsSynchAt == null && rhsSynchAt == null)) {
                        if (lhsSynchAt == null) {
                            return -1;
                        } else  if (rhsSynchAt == null) {
                            return 1;
                        }
                    } else {
                        // Both values are null, so the order falls to the ID, larger first.
                        ret = compareResult(lhs.getID() - rhs.getID());
                        if (ret != 0) return ret;
                    }
                    // Reached when the two synchedAt values are equal, so the ID settles the
                    // order.
                    ret = compareResult(lhs.getID() - rhs.getID());
                }
                return ret;
            }
        });
    }

    /**
     * Returns the record with the largest numeric synchedAt, with null values ranking below any
     * value. Collections.max throws NoSuchElementException on an empty list, and Long.valueOf
     * throws on non-numeric text.
     */
    public static MeasureRecord getLatestSyncAt(List<MeasureRecord> list) {
        MeasureRecord measureRecord = Collections.max(list, new Comparator<MeasureRecord>() {
            @Override
            public int compare(MeasureRecord lhs, MeasureRecord rhs) {
                String lhsSynchAt = lhs.getSynchedAt();
                String rhsSynchAt = rhs.getSynchedAt();
                int ret = 0;
                if (lhsSynchAt != null && rhsSynchAt != null) {
                    long diffSyncAt = Long.valueOf(lhs.getSynchedAt()) - Long.valueOf(rhs.getSynchedAt());
                    ret = diffSyncAt > 0 ? 1 : (diffSyncAt < 0 ? -1 : 0);
                } else {
                    ret = (lhsSynchAt == null ? -1 : ((rhsSynchAt== null) ? 1 : 0));
                }
                return ret;
            }
        });

        return measureRecord;
    }

    /**
     * Maps a difference to a descending-order result: a negative diff gives 1 and a positive diff
     * gives -1. With lhs at 1000 ms and rhs at 2000 ms, the result is 1, so rhs sorts first.
     */
    private static int compareResult(long diff) {
        return diff < 0 ? 1 : ((diff > 0) ? -1 : 0);
    }


    /**
     * Groups adjacent records by week of year with the same single pass as the other groupers; the
     * list is not sorted here, and Calendar.getInstance uses the default locale.
     */
    public static ArrayList<MeasureRecord> getAverageRecordsByWeek(ArrayList<MeasureRecord> full_list) {
        ArrayList<MeasureRecord> ret = getAverageRecordsByComparator(full_list, new Comparator<MeasureRecord>() {
            @Override
            public int compare(MeasureRecord lhs, MeasureRecord rhs) {
                int ret = 0;
                //compare year and week only
                Calendar l = Calendar.getInstance();
                l.setTime(lhs.getDate());
                Calendar r = Calendar.getInstance();
                // lhs is always the first record of the group. The second clause accepts a January
                // group start a year after a December record when both share a WEEK_OF_YEAR. An
                // example is early January grouped with late December days that fall in week 1 of
                // the new year. That only matches when the list runs newest first. Week numbers
                // follow the default locale's first day of week.
                r.setTime(rhs.getDate());

                // Calendar.JANUARY is 0 and Calendar.DECEMBER is 11.
                // A date in December of the previous year may share its week number with January of the new year.
                if(l.get(Calendar.YEAR) == r.get(Calendar.YEAR) && l.get(Calendar.WEEK_OF_YEAR) == r.get(Calendar.WEEK_OF_YEAR) ||
                        (l.get(Calendar.YEAR) == r.get(Calendar.YEAR)+1 && l.get(Calendar.WEEK_OF_YEAR) == r.get(Calendar.WEEK_OF_YEAR)
                                && r.get(Calendar.MONTH) == Calendar.DECEMBER && l.get(Calendar.MONTH) == Calendar.JANUARY)) {
                    ret = 1;
                }
                return ret;
            }
        });
        return ret;
    }

    /**
     * Groups adjacent records by year, month and half of the month; ret starts at 1 and drops to 0
     * on any mismatch.
     */
    public static ArrayList<MeasureRecord> getAverageRecordsByHalfMonth(ArrayList<MeasureRecord> full_list) {
        ArrayList<MeasureRecord> ret = getAverageRecordsByComparator(full_list, new Comparator<MeasureRecord>() {
            @Override
            public int compare(MeasureRecord lhs, MeasureRecord rhs) {
                int ret = 1;
                //compare year, month, half_month only
                Calendar l = Calendar.getInstance();
                l.setTime(lhs.getDate());
                // The split day comes from lhs's month: its actual length halved by integer
                // division, so 31 or 30 days give 15 and 28 or 29 give 14. Days up to and
                // including the split day form the first half, so the 15th of a 31-day month is in
                // the first half and the 16th is in the second.
                int half_separater = l.getActualMaximum(Calendar.DAY_OF_MONTH) / 2;
                boolean b_l_half = l.get(Calendar.DAY_OF_MONTH) <= half_separater ? true : false;
                Calendar r = Calendar.getInstance();
                r.setTime(rhs.getDate());
                boolean b_r_half = r.get(Calendar.DAY_OF_MONTH) <= half_separater ? true : false;
                if (l.get(Calendar.YEAR) != r.get(Calendar.YEAR) ||
                        l.get(Calendar.MONTH) != r.get(Calendar.MONTH) ||
                        b_l_half != b_r_half) {
                    ret = 0;
                }
                return ret;
            }
        });
        return ret;
    }

    /**
     * Groups adjacent records that fall in the same calendar year.
     */
    public static ArrayList<MeasureRecord> getAverageRecordsByYear(ArrayList<MeasureRecord> full_list) {
        ArrayList<MeasureRecord> ret = getAverageRecordsByComparator(full_list, new Comparator<MeasureRecord>() {
            @Override
            public int compare(MeasureRecord lhs, MeasureRecord rhs) {
                int ret = 0;
                //compare year only
                Calendar l = Calendar.getInstance();
                l.setTime(lhs.getDate());
                Calendar r = Calendar.getInstance();
                r.setTime(rhs.getDate());

                if(l.get(Calendar.YEAR) == r.get(Calendar.YEAR)) {
                    ret = 1;
                }
                return ret;
            }
        });
        return ret;
    }

    public static ArrayList<MeasureRecord> getAverageRecordsBySixHour(ArrayList<MeasureRecord> full_list) {
        ArrayList<MeasureRecord> ret = getAverageRecordsByComparator(full_list, new Comparator<MeasureRecord>() {
            @Override
            public int compare(MeasureRecord lhs, MeasureRecord rhs) {
                int ret = 0;
                //compare year, day of year and six-hour period only
                Calendar l = Calendar.getInstance();
                l.setTime(lhs.getDate());
                // Integer division maps hours 0-5, 6-11, 12-17 and 18-23 to periods 0 to 3, so
                // 13:30 falls in period 2.
                int l_period = l.get(Calendar.HOUR_OF_DAY) / 6;
                Calendar r = Calendar.getInstance();
                r.setTime(rhs.getDate());
                int r_period = r.get(Calendar.HOUR_OF_DAY) / 6;

                if(l.get(Calendar.YEAR) == r.get(Calendar.YEAR) &&
                   l.get(Calendar.DAY_OF_YEAR) == r.get(Calendar.DAY_OF_YEAR) &&
                   l_period == r_period) {
                    ret = 1;
                }
                return ret;
            }
        });
        return ret;
    }

    /**
     * Keeps only records strictly after a fixed cutoff. MONTH is zero-based, and the time fields
     * are set to the last millisecond of that day, so the cutoff day itself is excluded.
     */
    public static ArrayList<MeasureRecord> getOfficialComputeRecords(ArrayList<MeasureRecord> measureRecords) {
        ArrayList<MeasureRecord> records = new ArrayList<>();
        if (!measureRecords.isEmpty()) {
            Calendar officialDate = Calendar.getInstance();
            officialDate.set(Calendar.YEAR,2017);
            officialDate.set(Calendar.MONTH,2);
            officialDate.set(Calendar.DATE,30);
            officialDate.set(Calendar.HOUR_OF_DAY , 23);
            officialDate.set(Calendar.MINUTE,59);
            officialDate.set(Calendar.SECOND,59);
            officialDate.set(Calendar.MILLISECOND, 999);
            for (int i = 0; i < measureRecords.size(); i++) {
                Calendar recordTime = Calendar.getInstance();
                recordTime.setTime(measureRecords.get(i).getDate());
                if (recordTime.after(officialDate)) {
                    records.add(measureRecords.get(i));
                }
            }
        }
        return records;
    }

    /**
     * Drops records dated tomorrow or later in local time, and keeps today's records at any hour.
     */
    public static ArrayList<MeasureRecord> getNonFutureRecords(ArrayList<MeasureRecord> measureRecords) {
        ArrayList<MeasureRecord> records = new ArrayList<>();
        if (!measureRecords.isEmpty()) {
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            tomorrow.set(Calendar.HOUR_OF_DAY , 0);
            tomorrow.set(Calendar.MINUTE,0);
            tomorrow.set(Calendar.SECOND,0);
            tomorrow.set(Calendar.MILLISECOND, 0);
            for (int i = 0; i < measureRecords.size(); i++) {
                Calendar recordTime = Calendar.getInstance();
                recordTime.setTime(measureRecords.get(i).getDate());
                if (recordTime.before(tomorrow)) {
                    records.add(measureRecords.get(i));
                }
            }
        }
        return records;
    }

    /**
     * Same bounds pattern as the 7- and 30-day filters, giving ninety calendar days counting
     * today.
     */
    public static ArrayList<MeasureRecord> get90DaysRecords(ArrayList<MeasureRecord> measureRecords) {
        ArrayList<MeasureRecord> records = new ArrayList<>();
        if (!measureRecords.isEmpty()) {
            Calendar before = Calendar.getInstance();
            before.add(Calendar.DATE, -90);
            before.set(Calendar.HOUR_OF_DAY , 23);
            before.set(Calendar.MINUTE,59);
            before.set(Calendar.SECOND,59);
            before.set(Calendar.MILLISECOND, 999);
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            tomorrow.set(Calendar.HOUR_OF_DAY , 0);
            tomorrow.set(Calendar.MINUTE,0);
            tomorrow.set(Calendar.SECOND,0);
            tomorrow.set(Calendar.MILLISECOND, 0);
            for (int i = 0; i < measureRecords.size(); i++) {
                Calendar recordTime = Calendar.getInstance();
                recordTime.setTime(measureRecords.get(i).getDate());
                if (recordTime.after(before) && recordTime.before(tomorrow)) {
                    records.add(measureRecords.get(i));
                }
            }
        }
        return records;
    }

    /**
     * Same window as getAverage30Days; an empty input returns a new empty list.
     */
    public static ArrayList<MeasureRecord> get30DaysRecords(ArrayList<MeasureRecord> measureRecords) {
        ArrayList<MeasureRecord> records = new ArrayList<>();
        if (!measureRecords.isEmpty()) {
            Calendar before = Calendar.getInstance();
            before.add(Calendar.DATE,-30);
            before.set(Calendar.HOUR_OF_DAY , 23);
            before.set(Calendar.MINUTE,59);
            before.set(Calendar.SECOND,59);
            before.set(Calendar.MILLISECOND, 999);
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            tomorrow.set(Calendar.HOUR_OF_DAY , 0);
            tomorrow.set(Calendar.MINUTE,0);
            tomorrow.set(Calendar.SECOND,0);
            tomorrow.set(Calendar.MILLISECOND, 0);
            for (int i = 0; i < measureRecords.size(); i++) {
                Calendar recordTime = Calendar.getInstance();
                recordTime.setTime(measureRecords.get(i).getDate());
                if (recordTime.after(before) && recordTime.before(tomorrow)) {
                    records.add(measureRecords.get(i));
                }
            }
        }
        return records;
    }

    /**
     * Generalises the window filters: start and end are day offsets from today. It keeps records
     * after the last millisecond of day today+start and before the midnight opening day today+end.
     * Start -7 with end 1 matches getAverage7Days, and start -14 with end -6 keeps days -13
     * through -7.
     */
    public static ArrayList<MeasureRecord> getDurationRecords(ArrayList<MeasureRecord> measureRecords, int start, int end) {
        ArrayList<MeasureRecord> records = new ArrayList<>();
        if (!measureRecords.isEmpty()) {
            Calendar before = Calendar.getInstance();
            before.add(Calendar.DATE,start);
            before.set(Calendar.HOUR_OF_DAY , 23);
            before.set(Calendar.MINUTE,59);
            before.set(Calendar.SECOND,59);
            before.set(Calendar.MILLISECOND, 999);
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, end);
            tomorrow.set(Calendar.HOUR_OF_DAY , 0);
            tomorrow.set(Calendar.MINUTE,0);
            tomorrow.set(Calendar.SECOND,0);
            tomorrow.set(Calendar.MILLISECOND, 0);
            for (int i = 0; i < measureRecords.size(); i++) {
                Calendar recordTime = Calendar.getInstance();
                recordTime.setTime(measureRecords.get(i).getDate());
                if (recordTime.after(before) && recordTime.before(tomorrow)) {
                    records.add(measureRecords.get(i));
                }
            }
        }
        return records;
    }

    /**
     * Counts distinct local calendar days that hold at least one record, from the day after
     * today+duration through today. Duration is a negative day offset, so -7 covers seven days.
     * Three readings on the 4th and one on the 5th count as 2.
     */
    public static int getMeasureTimes(ArrayList<MeasureRecord> measureRecords, int duration) {
        int measureTimes = 0;
        if (!measureRecords.isEmpty()) {
            Calendar before = Calendar.getInstance();
            before.add(Calendar.DATE, duration);
            before.set(Calendar.HOUR_OF_DAY , 23);
            before.set(Calendar.MINUTE,59);
            before.set(Calendar.SECOND,59);
            before.set(Calendar.MILLISECOND, 999);
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            tomorrow.set(Calendar.HOUR_OF_DAY, 0);
            tomorrow.set(Calendar.MINUTE, 0);
            tomorrow.set(Calendar.SECOND, 0);
            tomorrow.set(Calendar.MILLISECOND, 0);
            HashSet<String> dateSet = new HashSet<>();
            for (int i = 0; i < measureRecords.size(); i++) {
                Calendar recordTime = Calendar.getInstance();
                recordTime.setTime(measureRecords.get(i).getDate());
                if (recordTime.after(before) && recordTime.before(tomorrow)) {
                    // The key joins YEAR and DAY_OF_YEAR as text, so several records on one day
                    // map to a single set entry.
                    String date = String.valueOf(recordTime.get(Calendar.YEAR)) + String.valueOf(recordTime.get(Calendar.DAY_OF_YEAR));
                    dateSet.add(date);
                }
            }
            measureTimes = dateSet.size();
        }
        return measureTimes;
    }

    /**
     * Keeps records in input order; an empty input returns a new empty list.
     */
    public static ArrayList<MeasureRecord> getNonWarningRecords(ArrayList<MeasureRecord> measureRecords) {
        ArrayList<MeasureRecord> records = new ArrayList<>();
        if (!measureRecords.isEmpty()) {
            for (int i = 0; i < measureRecords.size(); i++) {
                MeasureRecord record = measureRecords.get(i);
                // status 1 marks a warning result
                if (record.getBpStatus() != 1) {
                    records.add(measureRecords.get(i));
                }
            }
        }
        return records;
    }

    /**
     * For the date range, a duration of 30 or 90 selects the matching window filter, and any other
     * value keeps every record.
     */
    public static ArrayList<MeasureRecord> getRecordsByFilter(ArrayList<MeasureRecord> measureRecords, RecordFilter recordFilter) {
        ArrayList<MeasureRecord> recordDuration = new ArrayList<>();
        if (!measureRecords.isEmpty()) {
            // filter date range
            if (recordFilter.duration == 30) recordDuration.addAll(get30DaysRecords(measureRecords));
            else if (recordFilter.duration == 90) recordDuration.addAll(get90DaysRecords(measureRecords));
            else recordDuration.addAll(measureRecords);
            ArrayList<MeasureRecord> filterRecords = new ArrayList<>();
            // filter moment type
            for (int i = 0; i < recordDuration.size(); i++) {
                MeasureRecord record = recordDuration.get(i);
                if (recordFilter.event != -1 && recordFilter.event == record.getEventId() - 1) {
                }
            }
            sortRecordListByRecordDate(filterRecords);
            recordDuration = filterRecords;
        }
        return recordDuration;
    }

    /**
     * Applies, in order: the date range chosen by duration (30 or 90 days, otherwise all), the
     * warning exclusion unless includeWarning is set, the event match where -1 accepts any event,
     * and the abnormal check. When normal is false, only records that
     * dataTypeFilter.isAbnormalRecord accepts pass. The result is a new list sorted newest first,
     * and an empty input returns an empty list.
     */
    public static ArrayList<MeasureRecord> getRecordsByFilter(ArrayList<MeasureRecord> measureRecords, RecordFilter recordFilter, DataTypeFilter dataTypeFilter) {
        ArrayList<MeasureRecord> recordDuration = new ArrayList<>();
        if (!measureRecords.isEmpty()) {
            // filter date range
            if (recordFilter.duration == 30) recordDuration.addAll(get30DaysRecords(measureRecords));
            else if (recordFilter.duration == 90) recordDuration.addAll(get90DaysRecords(measureRecords));
            else recordDuration.addAll(measureRecords);
            // filter warning
            ArrayList<MeasureRecord> considerWarningRecords = recordFilter.includeWarning ? recordDuration
                    : getNonWarningRecords(recordDuration);
            ArrayList<MeasureRecord> filterRecords = new ArrayList<>();
            // filter moment type
            for (int i = 0; i < considerWarningRecords.size(); i++) {
                MeasureRecord record = considerWarningRecords.get(i);
                // When normal is true, every record passes the second clause; when it is false,
                // that clause reduces to isAbnormalRecord alone.
                if (
                        (recordFilter.event == -1 || recordFilter.event == record.getEventId())
                                && (recordFilter.normal || (!recordFilter.normal && dataTypeFilter.isAbnormalRecord(record)))
                   ) {
                    filterRecords.add(record);
                }
            }
            // Sorts only the records that passed every check, in place, and that list becomes the
            // result.
            sortRecordListByRecordDate(filterRecords);
            recordDuration = filterRecords;
        }
        return recordDuration;
    }
}
