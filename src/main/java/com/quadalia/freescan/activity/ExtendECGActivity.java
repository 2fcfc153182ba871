/*
 * Draws one stored ECG trace at a fixed paper-like scale. prepareData loads 2500 raw samples,
 * either from the user's own records or from a friend's shared data. It sign-extends them,
 * converts them to millivolts and band-pass filters them. onStart then takes 2000 of those
 * samples, shifts and clips them, and passes them to ExtendECGView, whose size onCreate derives
 * from the screen density.
 */
package com.quadalia.freescan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.quadalia.freescan.FreescanManager;
import com.quadalia.freescan.R;
import com.quadalia.freescan.algorithm.dsp.fir.Fir;
import com.quadalia.freescan.algorithm.dsp.fir.FirCoefs;
import com.quadalia.freescan.algorithm.dsp.fir.FreescanUtil;
import com.quadalia.freescan.friends.FriendData;
import com.quadalia.freescan.friends.FriendsDataManager;
import com.quadalia.freescan.models.MeasureRecord;
import com.quadalia.freescan.util.IntArrayUtil;
import com.quadalia.freescan.util.MathUtils;
import com.quadalia.freescan.util.MeasureRecordManager;
import com.quadalia.freescan.view.ExtendECGView;

import java.util.List;

public class ExtendECGActivity extends BaseActivity {

    private FrameLayout ecgRoot;
    private ExtendECGView extendECGView;
    private String syncId;
    private String accountUid;
    private String userName;
    double[] ecgData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extend_ecg);
        Intent intent = getIntent();
        syncId = intent.getStringExtra("sync_id");
        accountUid = intent.getStringExtra("account_uid");
        userName = intent.getStringExtra("user_name");


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(userName, true);

        ecgRoot = (FrameLayout) findViewById(R.id.ecg_root);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int pxPerPmm = 4;
        // A density of 2.0 gives 320; the int cast drops fractions, so a density of 1.33 gives
        // 212.
        double densityDpi = (int) (dm.density * 160);
        final int scaleSize = 1;
        // Pixels per millimetre: 320 / 25.4 is about 12.6.
        float ecg_pmm = (float) densityDpi / 25.4f;
        // At 12.6 px/mm, 4 × 12.6 ≈ 50.4 is passed to MathUtils with scale 1; the view is 40 of
        // these units wide and 8 high.
        int ecg_area_per_mm = MathUtils.getIntRoundingValue(pxPerPmm * ecg_pmm, scaleSize);
        float ecgViewWidth = 40 * ecg_area_per_mm;
        float ecgViewHeight = 8 * ecg_area_per_mm;

        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams((int) ecgViewWidth, (int) ecgViewHeight);
        extendECGView = new ExtendECGView(this);
        extendECGView.setLayoutParams(lParams);
        ecgRoot.addView(extendECGView);

        prepareData();
    }

    private void prepareData() {
        // The signed-in account loads its wave data by sync id; any other uid is looked up in that
        // friend's shared records.
        if (accountUid.equals(FreescanManager.getInstance(this).getAccountUid())) {
            int ecgDataArray[] = MeasureRecordManager.getInstance().loadEcgWaveDataForRecord(syncId);
            ecgData = calculateECGFilter(copyFromIntArray(ecgDataArray));
        } else {
            FriendsDataManager friendsDataManager = FriendsDataManager.getInstance(this);
            FriendData friendData = friendsDataManager.getFriendSharedData(accountUid);
            List<MeasureRecord> records = friendData.getMeasureRecords();
            for (MeasureRecord record : records) {
                if (record.getSynchedId().equals(syncId)) {
                    // Parses the record's ECG string into 2500 ints; if several records share the
                    // sync id, the last one wins.
                    int ecgDataArray[] = IntArrayUtil.intArrayFromStringLength(record.getEcgDataString(), 2500);
                    ecgData = calculateECGFilter(copyFromIntArray(ecgDataArray));
                }
            }
        }
    }



    /**
     * Reads exactly 2500 entries, so the source must hold at least that many.
     */
    private int[] copyFromIntArray(int[] source) {
        int[] dest = new int[2500];
        for (int i = 0; i < 2500; i++) {
            // sign-extend the lower 16 bits
            int temp = source[i] << 16;
            // The arithmetic shift fills the top 16 bits with bit 15: 0x0000FFFF becomes -1,
            // 0x00007FFF stays 32767 and 0x00008000 becomes -32768.
            dest[i] = temp >> 16;
        }
        return dest;
    }

    private double[] calculateECGFilter(int[] uECGBuffer) {
        double[] uECG = new double[2500];
        FreescanUtil.codeToMv(uECGBuffer, uECG);
        // A new filter is built on each call, so no filter state carries over between recordings.
        Fir mBpf = new Fir(FirCoefs.Bpf_067_40);
        return mBpf.getOutputBlock(uECG);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setCloudEcg(ecgData);
    }

    protected void setCloudEcg(double[] data) {
        double[] mapData;
        int displayedTime = 4;
        mapData = new double[2000];
        mapData[0] = data[0];
        for (int i = 0; i < mapData.length; i++) {
            // Skips the first 500 filtered samples and lifts the rest by 2, so data needs 2500
            // entries; a sample of 0.5 becomes 2.5.
            mapData[i] = data[i + 500] + 2;
        }
        double max = mapData[0];
        double min = mapData[0];
        // The loop starts at 1, so index 0 is never clipped.
        for (int i = 1; i < mapData.length; i++) {
            if (mapData[i] > max) {
                max = mapData[i];
            }
            if (mapData[i] < min) {
                min = mapData[i];
            }
            // Values above 4.0 become 5.0 and values below 0.0 become -1.0; a filtered 2.3 is
            // lifted to 4.3 and then set to 5.0.
            if (mapData[i] > 4.0) {
                mapData[i] = 5.0;
            }
            if (mapData[i] < 0.0) {
                mapData[i] = -1.0;
            }
        }

        extendECGView.setPaintWaveColor(getResources().getColor(R.color.text_color_green_main));
        extendECGView.setNumRow(9);
        // The 2000 prepared samples are passed with start 0 and displayedTime 4.
        extendECGView.setData(mapData, 0, displayedTime);
    }
}
