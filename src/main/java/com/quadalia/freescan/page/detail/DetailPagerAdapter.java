package com.quadalia.freescan.page.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.quadalia.freescan.models.MeasureRecord;

/**
 * One waveform page per record of the manager, oldest on the left: page position and record
 * index run in opposite directions (getMappingIndex). Own records use WaveformFragment, a
 * friend's WaveformFriendFragment. Only the selected page starts a download or sync.
 */
public class DetailPagerAdapter extends FragmentStatePagerAdapter {
    private DetailMeasureRecordManager detailMeasureRecordManager;
    private boolean enableLock;
    private boolean isPersonal;
    private String accountUid;
    private int selectPagerIndex = -1;
    private SparseArray<WaveformFragmentBase> pages = new SparseArray<>();

    public DetailPagerAdapter(Context context, FragmentManager fm, DetailMeasureRecordManager detailMeasureRecordManager,
                              boolean enableLock, boolean isPersonal, String accountUid) {
        super(fm);
        this.detailMeasureRecordManager = detailMeasureRecordManager;
        this.enableLock = enableLock;
        this.isPersonal = isPersonal;
        this.accountUid = accountUid;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = isPersonal ? WaveformFragment.newInstance() : WaveformFriendFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("EXTRA_RECORD_INDEX", getMappingIndex(position));
        args.putBoolean("EXTRA_ENABLE_LOCK", enableLock);
        args.putBoolean("EXTRA_IS_CURRENT_INDEX", position == selectPagerIndex);
        args.putString("friend_uid", accountUid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return detailMeasureRecordManager.getFilterRecords().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WaveformFragmentBase page = (WaveformFragmentBase) super.instantiateItem(container, position);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Record index to page position and back (the mapping is its own inverse).
     */
    public int getMappingIndex(int index) {
        return getCount() - 1 - index;
    }

    public MeasureRecord getMeasureRecordByPosition(int position) {
        return detailMeasureRecordManager.getFilterRecords().get(getMappingIndex(position));
    }

    /**
     * Marks the page at position as the current one; a started page that becomes current checks
     * its waveform again.
     */
    public void setSelectPagerIndex(int position) {
        selectPagerIndex = position;
        for (int i = 0; i < pages.size(); i++) {
            WaveformFragmentBase page = pages.valueAt(i);
            page.isCurrentIndex = pages.keyAt(i) == position;
            if (page.isCurrentIndex && page.isResumed()) {
                page.checkWaveform();
            }
        }
    }

    /**
     * Result of a processed-data download for the friend record with this sync id.
     */
    public void updateProcessedRecord(boolean success, String syncId, int rc) {
        for (int i = 0; i < pages.size(); i++) {
            if (getMeasureRecordByPosition(pages.keyAt(i)).getSynchedId().equals(syncId)) {
                ((WaveformFriendFragment) pages.valueAt(i)).updateProcessedRecord(success, rc);
            }
        }
    }
}
