package com.quadalia.freescan.algorithm.dsp.fir;

import java.util.Arrays;

public class Fir {
    /**
     * count is the slot that receives the next sample. It always stays in 0..length-1.
     */
    private int count = 0;
    private final double[] impulseResponse;
    private double[] delayLine;     // delay buffer
    private int length;

    /**
     * 建立FIR濾波器
     *
     * @param firCoeff 濾波係數
     */
    public Fir(double[] firCoeff) {
        length = firCoeff.length;
        // The array is kept by reference, not copied, so later writes to it change this filter's
        // output.
        impulseResponse = firCoeff;
        // An empty coefficient array leaves a zero-length delay line, and getOutputSample then
        // fails on delayLine[0].
        delayLine = new double[length];    // create the buffer
    }

    /**
     * 設定Delay Value
     *
     * @param val Delay value
     */
    public void initDelayBufferValue(double val) {
        Arrays.fill(delayLine, val);
    }

    /**
     * 取得 輸出點
     *
     * @param newSample 輸入值
     * @return 輸出值
     */
    public double getOutputSample(double newSample) {
        double y, acc = 0;              // initialize accumulator
        int actPtr, tapPtr;

        // place the newest sample value into the delay buffer
        delayLine[count] = newSample;   // at location count

        // the circular buffer array is used as a delay line.
        // Now compute the FIR output; multiply impulse response
        // by stored values in the input (delay) buffer
        for (actPtr = count, tapPtr = 0; tapPtr < length; tapPtr++) {
            // The walk runs backwards from the newest sample, so tap 0 always multiplies the
            // newest input and tap k multiplies the input from k calls ago.
            acc += impulseResponse[tapPtr] * delayLine[actPtr];
            // bump delay line pointer; check for wrap around
            if (--actPtr < 0)
                actPtr = length - 1;
        }
        y = acc;
        count++;
        // bump to next input location in the delay buffer
        // check for wrap-around in the buffer.
        // "length" is the filter length and is illegal as a pointer
        if (count >= length) {
            count = 0;
        }
        return y;                    // return output sample
    }

    /**
     * 取得輸出值(與輸入值不對齊)
     *
     * @param src 輸入資料
     * @return 輸出資料
     */
    public double[] getOutputBlock(double[] src) {
        int lenBlk = src.length;
        double[] out = new double[lenBlk];

        // Filling the delay line with the first sample avoids the start-up ramp that zeros would
        // cause. src must not be empty. Filter state carries over between calls except for this
        // refill.
        initDelayBufferValue(src[0]);
        for (int i = 0; i < lenBlk; i++) {
            out[i] = getOutputSample(src[i]); // put the source block value into the FIR input
        }

        return out;
    }

    /**
     * 取得輸出值(與輸入值對齊)
     *
     * @param src 輸入資料
     * @return 輸出資料
     */
    public double[] getAlignOutputBlock(double[] src) {
        int lenBlk = src.length;
        double[] out = new double[lenBlk];

        initDelayBufferValue(src[0]);

        // The first offset outputs are dropped to cancel the filter delay. Example: 5 taps give an
        // offset of 2.
        int offset = length >> 1;

        // This reads src[0..offset-1], so src needs at least offset elements.
        for (int i = 0; i < offset; i++) {
            getOutputSample(src[i]); // shift to right
        }

        for (int i = offset; i < lenBlk; i++) {
            out[i - offset] = getOutputSample(src[i]);   // shift to left
        }

        int last = lenBlk - 1;
        // The last sample is repeated offset times to produce the final outputs, so out keeps the
        // same length as src.
        for (int i = 0; i < offset; i++) {
            out[(lenBlk + i) - offset] = getOutputSample(src[last]);
        }

        return out;
    }
}
