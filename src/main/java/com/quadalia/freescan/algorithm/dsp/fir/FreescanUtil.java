/*
 * Turns raw integer ECG codes into scaled doubles by undoing counter wrap-around with a running
 * base offset, then multiplying by a fixed factor. ecgDataMv must be at least as long as ecgData.
 */
package com.quadalia.freescan.algorithm.dsp.fir;

public class FreescanUtil {
    public static void codeToMv(int[] ecgData, double[] ecgDataMv) {
        double pre = ecgData[0];
        double ecgFactor = 0.0007604562737642585;
        double now, diff, base = 0;
        ecgDataMv[0] = (double)(pre * ecgFactor);

        for (int i = 1; i < ecgData.length; i++) {
            now = ecgData[i];
            diff = now - pre ;
            // Jumps over 24576 that land on exactly 0 shift base by 32768; other jumps over 32768
            // shift it by 65536. For example, 65000 followed by 100 adds 65536.
            if(diff > (32768.0*0.75) && now == 0) {
                base -= 32768.0;
            }else if (diff < (-32768.0*0.75) && now == 0) {
                base += 32768.0;
            }else if(pre - now > 32768.0) {
                base += 65536.0;
            }else if(pre - now < -32768.0){
                base -= 65536.0;
            }
            ecgDataMv[i] = (double) ((now + base) * ecgFactor);
            pre = now;
        }
    }
}
