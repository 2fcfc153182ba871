package com.quadalia.freescan.util;

/**
 * Fixed-point ECG and pulse-wave filtering. The working buffers below are static and shared by
 * every instance. Every data length passed in must therefore be at most SAMPLE_COUNT (3840), and
 * two calls running at once would overwrite each other's intermediate data.
 */
public class MedSenseFilter {
    static final int SAMPLE_COUNT = 3840;
    static final int SUPPORT_MAX_PEAK_COUNT = 50;
    static final int FIR_351STEPS_COEFFICIENT_SIZE = 351;
    static final int FIR1_31STEPS_COEFFICIENT_SIZE = 31;
    static final int FIR2_31STEPS_COEFFICIENT_SIZE = 31;
    static final int FIR3_31STEPS_COEFFICIENT_SIZE = 31;
    static final int MEAN_FITLER = 21;
    static final double IIR_ECG_COEFFICIENT = 0.8;
    static final double IIR_PULSE_COEFFICIENT = 0.999;
    /**
     * Scratch buffers reused between stages of Process_ECG and Process_Pulse. After a call they
     * hold whatever the last stage wrote into them.
     */
    public static short[] tempPong = new short[SAMPLE_COUNT];
    /**
     * Holds a copy of the raw pulse samples from the most recent Process_Pulse call.
     */
    public static short[] tempPulseSrc = new short[SAMPLE_COUNT];
    public static short[] tempPing = new short[SAMPLE_COUNT];
    public static int[] tempPong_ECG = new int[SAMPLE_COUNT];
    public static int[] tempPing_ECG = new int[SAMPLE_COUNT];

    /**
     * There are 31 symmetric taps in Q16 and they sum to exactly 65536. After the >>16 in the FIR,
     * a constant input therefore comes out unchanged (DC gain 1).
     */
    public static short g_31StepsFir3Coefficient[] = {
            -105, -125, -72, 105, 400, 616, 446, -321, -1481, -2333, -1894, 557, 4902, 10020, 14169, 15768, 14169,
            10020, 4902, 557, -1894, -2333, -1481, -321, 446, 616, 400, 105, -72, -125, -105};

    //
    // Function    : FIRFilterInFixPoint
    // Description : The function performs FIR filter in fix point arithmetic
    // Arguments   : * pi16Coeffs - pointer to store the FIR coefficients
    //               * pi16Input  - pointer to the input values
    //               u16FilterLength - length of FIR filter, should be odd integer
    //               i32Offset       - start position in the input values
    // Returns     : first output values when the input values are filter by FIR filter coefficients
    //
    private static short FIRFilterInFixPoint(short[] pi16Coeffs, short[] pi16Input, int i32FilterLength, int i32Offset) {
        // Computes the sum of coeff[j] * input[i32Offset + j] for j = 0..L-1, which is the output
        // for the sample at i32Offset + L/2. The taps are read as two halves plus the centre, so L
        // must be odd; with an even L the centre tap is added twice. The input must hold at least
        // i32Offset + L samples.
        int acc; //the accumulator register, to avoid overflows
        int filterOffset;
        short pi16Output = 0;

        acc = 0; //reset the accumulator
        filterOffset = i32FilterLength / 2;

        //perform filtering accumulation
        for (int i = 0; i < filterOffset; i++) {
            acc += pi16Coeffs[filterOffset - i - 1] * pi16Input[i32Offset + filterOffset - i - 1];
            acc += pi16Coeffs[i32FilterLength - i - 1] * pi16Input[i32Offset + i32FilterLength - i - 1];
        }
        acc += pi16Coeffs[filterOffset] * pi16Input[i32Offset + filterOffset];

        if (acc > Integer.MAX_VALUE) //round up to the maximum value on overflow
            acc = Integer.MAX_VALUE;
        else if (acc < -2147483646) //round down to the minimum value on underflow
            acc = -2147483646;

        //scale down the accumulator by 2^16
        pi16Output = (short) (acc >> 16);
        return (pi16Output);
    }

    // Function     : ABS
    // Description  : Calculate absolute value.
    // Arguments    : i16Operand - - > a signed integer input
    // Returns      : absolute value of the input operand
    //
    private short ABS(int i16Operand) {
        // The result is narrowed to short.
        return (i16Operand < 0) ? (short) (i16Operand * (-1)) : (short) i16Operand;
    }

    private static int ABS_INT(int i16Operand) {
        // Integer.MIN_VALUE negates to itself. Callers only pass differences of two shorts, which
        // lie within ±65535.
        return (i16Operand < 0) ? (i16Operand * (-1)) : (i16Operand);
    }

    // Function     : FIRFilterInFixPoint_ECG
    // Description  : The function performs FIR filter in fix point arithmetic, applied on ECG data
    // Arguments    : * pi16Coeffs - pointer to FIR coefficients
    //                * pi16Input  - input data pointer
    //                u16FilterLength   - length of the FIR filter, should be odd integer
    //                i32Offset         - start position in the input data
    // Returns      : filtered int data
    //
    private static int FIRFilterInFixPoint_ECG(short[] pi16Coeffs, int[] pi16Input, int i32FilterLength, int i32Offset) {
        // Same sum as FIRFilterInFixPoint, but over int samples. The result after >>16 is not
        // narrowed to 16 bits.
        int acc;         //the accumulator register, to avoid overflows
        int filterOffset;
        int pi16Output;

        acc = 0; //reset the accumulator
        filterOffset = i32FilterLength / 2;

        //perform filtering accumulation
        for (int i = 0; i < filterOffset; i++) {
            acc += pi16Coeffs[filterOffset - i - 1] * pi16Input[i32Offset + filterOffset - i - 1];
            acc += pi16Coeffs[i32FilterLength - i - 1] * pi16Input[i32Offset + i32FilterLength - i - 1];
        }
        acc += pi16Coeffs[filterOffset] * pi16Input[i32Offset + filterOffset];

        if (acc > Integer.MAX_VALUE) //round up to the maximum value on overflow
            acc = Integer.MAX_VALUE;
        else if (acc < -2147483646) //round down to the minimum value on underflow
            acc = -2147483646;

        //scale down the accumulator by 2^16
        pi16Output = (acc >> 16);
        return (pi16Output);
    }

    // Function     : PerformFIR
    // Description  : The function performs the task of FIR filter
    // Arguments    : * pDest   - pointer to single-channel data
    //                * pSrc    - pointer to the original input data
    //                i32InputSampleCount  - length of the source data
    //                i32OutputSampleCount - length of the data to perform FIR
    //                i32FirFilter         - length of the FIR filter
    //                * i16FirFilterCoeff  - coefficients of the FIR filter
    //                i32FilterStage       - -- NOT USED --
    // Returns      : 0 if FIR is complete
    //               -1 if the source data has invalid pointers
    //
    private static int PerformFIR(short[] pDest, short[] pSrc, int i32InputSampleCount,
                                  int i32OutputSampleCount, int i32FirFilter,
                                  short[] i16FirFilterCoeff, int i32FilterStage) {
        // Every caller passes equal input and output counts, so the offset is 0. With L = 31 and N
        // = 3840, S = 15 and E = 3824, and each filtered index i uses input samples i-15..i+15.
        int i32Offset_S, i32Offset_E, i32Offset;

        int i32InputOffset;
        int iRetVal = 0;

        i32Offset = (i32InputSampleCount - i32OutputSampleCount) >> 1;

        if (pDest != null && pSrc != null) {
            //Peform based on window size
            i32Offset = (i32InputSampleCount - i32OutputSampleCount) >> 1; //1/2 difference, to center the filtering window
            i32Offset_S = (i32FirFilter / 2) + i32Offset;                  //start FIR filtering offset
            i32Offset_E = i32OutputSampleCount - (i32FirFilter / 2) - 1 - i32Offset; //end FIR filtering offset

            // Samples outside [S, E] lack a full window. They are copied raw here and then
            // overwritten by the edge loop below.
            for (int i = 0; i < i32OutputSampleCount; i++) {
                if (i < i32Offset_S || i > i32Offset_E) {
                    pDest[i] = pSrc[i];
                } else {
                    i32InputOffset = i - i32Offset_S;
                    pDest[i] = FIRFilterInFixPoint(i16FirFilterCoeff, pSrc, i32FirFilter, i32InputOffset);
                }
            }   // end of for
            //Process the start and end offset points of FIR-ed data
            for (int i = 0; i < i32Offset_S; i++) {
                // Edge padding. Indices 0..S-1 take the first filtered value and E+1..E+S take the
                // last one; E + S always equals N - 1. For N = 3840 that means 0..14 and
                // 3825..3839.
                pDest[i] = pDest[i32Offset_S];
                pDest[i + i32Offset_E + 1] = pDest[i32Offset_E];
            } // end of for
        } else            //the source data is missing pointers
        {
            // With a null buffer nothing is written.
            iRetVal = -1;
        }
        return (iRetVal);
    }

    // Function     : PerformFIR_ECG
    // Description  : The function performs the task of FIR filter, applied on ECG data
    // Arguments    : * pDest   - pointer to single-channel data
    //                * pSrc    - pointer to the original input data
    //                i32InputSampleCount  - length of the source data
    //                i32OutputSampleCount - length of data to apply FIR
    //                i32FirFilter         - length of FIR filter
    //                * i16FirFilterCoeff  - coefficients of FIR filter
    //                i32FilterStage       - -- NOT USED --
    // Returns      : 0 if FIR is complete
    //               -1 if source data has invalid pointers
    //
    private static int PerformFIR_ECG(int[] pDest, int[] pSrc, int i32InputSampleCount,
                                      int i32OutputSampleCount, int i32FirFilter,
                                      short[] i16FirFilterCoeff, int i32FilterStage) {
        // Same windowing and edge padding as PerformFIR, on int samples without 16-bit narrowing.
        int iRetVal = 0;
        int i32Offset_S, i32Offset_E, i32Offset;
        int i32InputOffset;

        i32Offset = (i32InputSampleCount - i32OutputSampleCount) >> 1;

        if (pDest != null && pSrc != null) {
            //Peform based on window size
            i32Offset = (i32InputSampleCount - i32OutputSampleCount) >> 1; //1/2 difference, to center the filtering window
            i32Offset_S = (i32FirFilter / 2) + i32Offset;                  //start FIR filtering offset
            i32Offset_E = i32OutputSampleCount - (i32FirFilter / 2) - 1 - i32Offset; //end FIR filtering offset

            for (int i = 0; i < i32OutputSampleCount; i++) {
                if (i < i32Offset_S || i > i32Offset_E) {
                    pDest[i] = pSrc[i];
                } else {
                    i32InputOffset = i - i32Offset_S;
                    pDest[i] = FIRFilterInFixPoint_ECG(i16FirFilterCoeff, pSrc, i32FirFilter, i32InputOffset);
                }
            }
            //Process the start and end offset points of FIR-ed data
            for (int i = 0; i < i32Offset_S; i++) {
                pDest[i] = pDest[i32Offset_S];
                pDest[i + i32Offset_E + 1] = pDest[i32Offset_E];
            } // end for
        } else            //the source data is missing pointers
        {
            iRetVal = -1;
        }
        return (iRetVal);
    }

    // DC removal filter
    private static int prevSample = 0;
    /**
     * These are static, so they are shared by both IIR routines and all instances. Each call
     * resets them at its first output sample, so nothing carries over between calls.
     */
    private static int prevDcSample = 0;

    // Function     : PerformIIR
    // Description  : The function performs the task of IIR filter
    // Arguments    : * pDest         - pointer to the single-channel data
    //                * pSrc          - pointer to the original input data
    //                i32InputSampleCount  - length of source data
    //                i32OutputSampleCount - length of data to apply IIR
    //                fIIRFilterCoeff      - coefficient of IIR
    //                i32FilterStage       - -- NOT USED --
    // Returns      : 0 if IIR is complete
    //               -1 if source data has invalid pointers
    //
    private static int PerformIIR(short[] pDest, short[] pSrc, int i32InputSampleCount,
                                  int i32OutputSampleCount, double fIIRFilterCoeff,
                                  int i32FilterStage) {
        // DC-removal filter y[n] = x[n] - x[n-1] + a * y[n-1]. With a = 0.8, a step of 100 gives
        // 100, 80, 64, ... and a constant input settles at 0. The int cast truncates a * y toward
        // zero.
        int i32Offset, iRetVal = 0;
        // Running correction added to every later sample after a detected 16-bit wrap-around.
        int i32OverflowBase = 0;
        i32Offset = (i32InputSampleCount - i32OutputSampleCount) >> 1;

        if (pDest != null && pSrc != null) {
            for (int i = 0; i < i32OutputSampleCount; i++) {
                //a large jump between neighbouring samples means the 16-bit source wrapped around
                if (i > 0 && ((pSrc[i] * pSrc[i - 1] < 0 && ABS_INT(pSrc[i] - pSrc[i - 1]) > 30000)
                        || (pSrc[i] * pSrc[i - 1] == 0 && ABS_INT(pSrc[i] - pSrc[i - 1]) > 20000))) {
                    // A wrap from a positive to a negative sample adds 65536, and a wrap the other
                    // way subtracts 65536. Corrections accumulate across repeated wraps.
                    if (pSrc[i - 1] > 0)
                        i32OverflowBase += 65536;
                    else
                        i32OverflowBase -= 65536;
                }

                // Only non-empty when the input count exceeds the output count; those samples
                // become 0.
                if (i < i32Offset || i > (i32OutputSampleCount - i32Offset - 1)) {
                    pDest[i] = 0;
                } else            //boundary processing for IIR is done here
                {
                    // The first output seeds the filter with its own input, so the output starts
                    // at 0 instead of jumping.
                    if (i == i32Offset) {
                        prevDcSample = 0;
                        prevSample = pSrc[i] + i32OverflowBase;
                    } else {
                        prevDcSample = pSrc[i + i32Offset] + i32OverflowBase - prevSample + (int) ((double) prevDcSample * (double) fIIRFilterCoeff);
                        prevSample = pSrc[i + i32Offset] + i32OverflowBase;
                    }
                    // The cast keeps only the low 16 bits of the filtered value.
                    pDest[i] = (short) prevDcSample;
                }
            }   // end for
        } else            //the source data is missing pointers
        {
            iRetVal = -1;
        }

        return (iRetVal);
    }

    // Function     : PerformIIR_ECG
    // Description  : The function performs the task of IIR filter, applied on ECG data
    // Arguments    : * pDest         - pointer to the single-channel data
    //                * pSrc          - pointer to the original input data
    //                i32InputSampleCount  - length of source data
    //                i32OutputSampleCount - length of data to apply IIR
    //                fIIRFilterCoeff      - coefficient of IIR
    //                i32FilterStage       - -- NOT USED --
    // Returns      : 0 if IIR is complete
    //               -1 if source data has invalid pointers
    private static int PerformIIR_ECG(int[] pDest, int[] pSrc, int i32InputSampleCount,
                                      int i32OutputSampleCount, double fIIRFilterCoeff,
                                      int i32FilterStage) {
        // Same DC-removal filter on int samples, without wrap-around correction or 16-bit
        // narrowing.
        int i32Offset, iRetVal = 0;                //return value

        i32Offset = (i32InputSampleCount - i32OutputSampleCount) >> 1;

        if (pDest != null && pSrc != null) {
            for (int i = 0; i < i32OutputSampleCount; i++) {
                if (i < i32Offset || i > (i32OutputSampleCount - i32Offset - 1)) {
                    pDest[i] = 0;
                } else            //boundary processing for IIR is done here
                {
                    if (i == i32Offset) {
                        prevDcSample = 0;
                        prevSample = pSrc[i];
                    } else {
                        prevDcSample = pSrc[i + i32Offset] - prevSample + (int) ((double) prevDcSample * (double) fIIRFilterCoeff);
                        prevSample = pSrc[i + i32Offset];
                    }
                    pDest[i] = (int) prevDcSample;
                }
            }   // end for
        } else            //the source data is missing pointers
        {
            iRetVal = -1;
        }

        return (iRetVal);
    }

    // Function     : MS_LocalMean
    // Description  : The function performs the task to get mean value of a window of data
    // Arguments    : * pBuffer    - pointer to the data source
    //                bufferSize   - number of values in the window
    //                i32Offset    - start position of the window
    // Returns      : mean value of the [i32Offset, i32Offset + bufferSize) of input buffer
    //
    private static int MS_LocalMean(short[] pBuffer, short bufferSize, int i32Offset) {
        // Integer mean truncated toward zero; for example, a sum of -25 over 21 samples gives -1.
        // A bufferSize of 0 throws ArithmeticException.
        int i32Sum = 0;
        for (short i = 0; i < bufferSize; i++)
            i32Sum += pBuffer[i + i32Offset];
        return (i32Sum / (int) bufferSize);
    }

    // Function     : PerformMean
    // Description  : The function performs the task of mean filter with slicing capability
    // Arguments    : * DestData         - output data of the mean filter
    //                * OutputData       - input data of the mean filter
    //                i32InputSampleCount  - length of the source data
    //                i32OutputSampleCount - length of data to apply mean filter
    //                i32MeanFilter        - full length of mean window filter
    //                bRemoveTotalMean     - whether to subtract the total mean of the signal from the resultant data
    // Returns      : 0 if mean filtering occurs without any problem
    //               -1 if source data has invalid pointers
    //
    public static int PerformMean(short[] DestData, short[] OutputData, int i32InputSampleCount, int i32OutputSampleCount,
                                  int i32MeanFilter, boolean bRemoveTotalMean) {
        int i32Offset_S, i32Offset_E, i32Offset;

        int iRetVal = 0;
        int i = 0;
        int i32SrcOffset;
        int i32Sum = 0;
        int iLocalMean = 0;
        int iTotalMean = 0;


        i32Offset = (i32InputSampleCount - i32OutputSampleCount) >> 1;

        if (DestData != null && OutputData != null) {
            // Total mean of the first i32OutputSampleCount input samples, truncated. It stays 0
            // when that count is 0.
            for (int i1 = 0; i1 < i32OutputSampleCount; i1++) {
                i32Sum += OutputData[i1];
                if (i1 == i32OutputSampleCount - 1) {
                    iTotalMean = i32Sum / i32OutputSampleCount;
                }
            }

            //Peform based on window size
            i32Offset = (i32InputSampleCount - i32OutputSampleCount) >> 1; //1/2 difference, to center the filtering window
            // For the 21-sample window, S = 10, so output i is the mean of input i-10..i+10. An
            // even window would sit half a sample off centre.
            i32Offset_S = (i32MeanFilter / 2) + i32Offset;                 //start mean filtering offset
            i32Offset_E = i32OutputSampleCount - (i32MeanFilter / 2) - 1 - i32Offset; //end mean filtering offset

            for (i = 0; i < i32OutputSampleCount; i++) {
                if (i < i32Offset_S || i > i32Offset_E) {
                    // Zeroed here, then replaced by the edge loop below.
                    DestData[i] = 0;
                } else {
                    i32SrcOffset = i - i32Offset_S;
                    iLocalMean = MS_LocalMean(OutputData, (short) i32MeanFilter, i32SrcOffset);
                    // Narrowed to short.
                    if (bRemoveTotalMean)
                        DestData[i] = (short) (iLocalMean - iTotalMean);
                    else
                        DestData[i] = (short) iLocalMean;
                }
            }   // end for

            //Process the start and end offset points of mean-ed data
            for (i = 0; i < i32Offset_S; i++) {
                // Same edge padding as PerformFIR.
                DestData[i] = DestData[i32Offset_S];
                DestData[i + i32Offset_E + 1] = DestData[i32Offset_E];
            } // end for
        } else            //the source data is missing pointers
        {
            iRetVal = -1;
        }
        return (iRetVal);
    }

    // Function     : MS_CalSPlineWithPeak
    // Description  : Internal Use.
    //                it's a library function to calculate spline function with peak
    // Arguments    : * peakbuf    - peaks located in the data source
    //                peakCount    - number of peaks
    //                srcLen       - number of data points in the source
    //                * srcData    - source raw data, short type
    //                * descData   - destination data, short type
    private static void MS_CalSPlineWithPeak(short[] peakbuf, short peakCount, short srcLen, short[] srcData, short[] descData) {

        // Natural cubic spline through knots at padded positions 0, peakbuf[0..peakCount-1] and
        // srcLen + 1, evaluated at every sample into descData. peakCount must be at least 1, since
        // peakbuf[0] and peakbuf[peakCount - 1] are read. Knots must ascend, and the per-knot
        // arrays of SUPPORT_MAX_PEAK_COUNT entries bound the peakCount + 2 knots.
        short[] gnPeakIndex2 = new short[SAMPLE_COUNT];
        final int BUF_MAX_SIZE = SAMPLE_COUNT;
        double[] g_pSrcData = new double[BUF_MAX_SIZE + 2];
        double[] g_pHValue = new double[SUPPORT_MAX_PEAK_COUNT];
        double[] g_pFValue = new double[SUPPORT_MAX_PEAK_COUNT];
        double[] g_pSValue = new double[SUPPORT_MAX_PEAK_COUNT];
        double[][] g_pMValue = new double[SUPPORT_MAX_PEAK_COUNT][SUPPORT_MAX_PEAK_COUNT];
        double tmp = 0, s1 = 0, p1 = 0, p2 = 0, p3 = 0, p4 = 0;
        double sum = 0;
        int i, j, k = 0;

        gnPeakIndex2[0] = 0;

        for (i = 1; i <= peakCount; i++) {
            gnPeakIndex2[i] = peakbuf[i - 1];

        }
        gnPeakIndex2[peakCount + 1] = (short) (srcLen + 1);

        // The virtual end value is one below the first peak's value when that value is positive,
        // otherwise one above.
        if (srcData[peakbuf[0]] > 0)
            g_pSrcData[0] = (double) (srcData[peakbuf[0]]) - 1;
        else
            g_pSrcData[0] = (double) (srcData[peakbuf[0]]) + 1;

        // srcData is shifted right by one, so padded index k maps to srcData[k - 1] and, on
        // output, to descData[k - 1].
        for (i = 1; i <= srcLen; i++) {
            g_pSrcData[i] = (double) srcData[i - 1];
        }

        if (srcData[peakbuf[peakCount - 1]] > 0)
            g_pSrcData[srcLen + 1] = (double) (srcData[peakbuf[peakCount - 1]]) - 1;
        else
            g_pSrcData[srcLen + 1] = (double) (srcData[peakbuf[peakCount - 1]]) + 1;

        // m is the number of knots, n the padded length.
        int m = peakCount + 2;
        int n = srcLen + 2;
        //calculate the H value
        for (i = (int) (m - 1); i > 0; i--) {
            // H[i-1] is the width of interval i-1 and F[i] is its secant slope.
            j = gnPeakIndex2[i];
            k = gnPeakIndex2[i - 1];
            g_pHValue[i - 1] = (j - k);
            g_pFValue[i] = ((double) g_pSrcData[j] - (double) g_pSrcData[k]) / g_pHValue[i - 1];
        }

        //calculate M value
        for (i = 1; i < (m - 1); i++) {
            // Tridiagonal system for the interior second derivatives. Column m-1 holds the
            // right-hand side 6 * (F[i+1] - F[i]).
            g_pMValue[i][i] = 2 * (g_pHValue[i - 1] + g_pHValue[i]);
            if (i != 1) {
                g_pMValue[i][i - 1] = g_pHValue[i - 1];
                g_pMValue[i - 1][i] = g_pHValue[i - 1];
            }
            g_pMValue[i][m - 1] = 6.0 * (g_pFValue[i + 1] - g_pFValue[i]);
        }

        // Forward elimination without pivoting. The rows are diagonally dominant when every knot
        // width is positive.
        for (i = 1; i < (m - 2); i++) {
            tmp = (double) (g_pMValue[i + 1][i] / g_pMValue[i][i]);
            for (j = 1; j <= m - 1; j++)
                g_pMValue[i + 1][j] -= ((double) (g_pMValue[i][j] * tmp));
        }

        // Back substitution. g_pSValue[i] is still 0 when the sum reaches j = i, so only entries
        // right of the diagonal contribute.
        for (i = (int) (m - 2); i > 0; i--) {
            sum = 0;
            for (j = i; j <= (m - 2); j++)
                sum += (g_pMValue[i][j] * g_pSValue[j]);

            g_pSValue[i] = ((double) (g_pMValue[i][m - 1] - sum) / (double) (g_pMValue[i][i]));
        }

        // Natural spline: zero second derivative at both outer knots.
        g_pSValue[0] = 0;
        g_pSValue[m - 1] = 0;

        // For each padded position the first interval containing it is used, so a position on a
        // shared knot takes the left interval.
        for (k = 1; k <= n; k++) {

            for (i = 0; i < (m - 1); i++) {
                j = gnPeakIndex2[i];
                // p1 holds the right knot here and is reused below as the cubic coefficient.
                p1 = gnPeakIndex2[i + 1];
                if (j <= k && k <= p1) {
                    if (g_pHValue[i] != 0) {
                        // Cubic in t = k - j: p1 t^3 + p2 t^2 + p3 t + p4. Since p4 is the knot
                        // value, t = 0 reproduces the knot exactly.
                        p1 = (double) (g_pSValue[i + 1] - g_pSValue[i]) / (6.0 * g_pHValue[i]);
                        p2 = (double) (g_pSValue[i]) / (2.0);
                        p3 = (double) (g_pSrcData[gnPeakIndex2[i + 1]] - g_pSrcData[gnPeakIndex2[i]]) / g_pHValue[i]
                                - (2.0 * g_pHValue[i] * g_pSValue[i] + g_pSValue[i + 1] * g_pHValue[i]) / (6);
                        p4 = g_pSrcData[gnPeakIndex2[i]];
                        s1 = (double) p1 * (k - j) * (k - j) * (k - j) + (double) p2 * (k - j) * (k - j) + (double) p3 * (k - j) + p4;
                        // Adding 0.5 before the cast rounds non-negative values to the nearest
                        // integer.
                        if (k <= (SAMPLE_COUNT))//keep the write inside the output buffer
                            descData[k - 1] = (short) (s1 + 0.5);
                    }
                    // A zero-width interval (repeated knot) still ends the search, so descData[k -
                    // 1] keeps its previous value.
                    break;
                }
            }
        }
    }

    static final int SMOOTH_MAX_STEP = 120;

    // Function     : MS_RemoveBaseLine
    // Description  : Internal Use.
    //                to locate the minimum in each pulse wave, approximated and remove its baseline
    // Arguments    : * src      - pointer to the source pulse wave data
    //                len        - length of the pulse wave data
    //                * baseline - pointer to the buffer to record the baseline positions
    private void MS_RemoveBaseLine(short[] src, short len, short[] baseline) {
        // Splits src into blocks of SMOOTH_MAX_STEP (120) samples and takes each block's lowest
        // sample as a candidate minimum; len = 3840 gives 32 blocks. Accepted minima become spline
        // knots, the spline is written to baseline, and it is subtracted from src in place. At
        // least one minimum must be accepted.
        short PulseMinArray[] = new short[SUPPORT_MAX_PEAK_COUNT];
        int firstPos = 0, secondPos = SMOOTH_MAX_STEP;
        short i = 0;
        short minPos = 0, minStep = 20, minimum = 32767;
        short pulseMinCount = 0;
        boolean checkMinus = false, checkPlus = false;

        // Probe distances for the local-minimum test. A candidate is rejected if any sample this
        // far to either side, including in neighbouring blocks, is lower.
        final short[] CheckValue = {30, 20, 15, 12, 9, 5, 4, 3, 2, 1};


        firstPos = 0;
        secondPos = SMOOTH_MAX_STEP;
        while (firstPos < len) {
            minimum = (short) 32767;//start the search from the largest short value
            minPos = 0;

            for (i = (short) firstPos, secondPos = (short) Math.min(firstPos + SMOOTH_MAX_STEP, len); i < secondPos; i++) {
                // Strict < keeps the first of several equal lows.
                if (src[i] < minimum) {
                    minimum = src[i];
                    minPos = i;
                }
            }
            // Clamped to len, so the last block may be shorter.
            firstPos = (short) Math.min(firstPos + SMOOTH_MAX_STEP, len);
            if (minPos < len) {
                for (i = 0; i < CheckValue.length; i++) {
                    if (minPos - CheckValue[i] >= 0 && minPos - CheckValue[i] < len) {
                        if (src[minPos - CheckValue[i]] < src[minPos]) {
                            checkMinus = true;
                            break;
                        }
                    }
                }

                if (checkMinus == false) {
                    for (i = 0; i < CheckValue.length; i++) {
                        if (CheckValue[i] + minPos < len) {
                            if (src[CheckValue[i] + minPos] < src[minPos]) {
                                checkPlus = true;
                                break;
                            }
                        }
                    }
                    if (checkPlus == false) {
                        if (pulseMinCount > 0 && Math.abs(PulseMinArray[pulseMinCount - 1] - minPos) < minStep)
                            //too close to the previous minimum, keep the previous one
                            continue;
                        if (minPos == 0)
                            //skip a minimum at the very start
                            continue;

                        // Minima beyond SUPPORT_MAX_PEAK_COUNT are dropped.
                        if (pulseMinCount < SUPPORT_MAX_PEAK_COUNT) {
                            PulseMinArray[pulseMinCount++] = minPos;
                        }
                    }
                }
                checkPlus = false;
                checkMinus = false;
            }
        } // end while
        MS_CalSPlineWithPeak(PulseMinArray, pulseMinCount, len, src, baseline);
        // The difference is narrowed to short.
        for (i = 0; i < len; i++) {
            src[i] = (short) (src[i] - baseline[i]);
        }
    }

    /*****************************************************************************
     * Medsense Sub-Routine Calculation API
     *****************************************************************************/
    // Function     : Process_ECG
    // Description  : function to perform filter operation over ECG signal (#0)
    // Arguments    : * pSrcECG - pointer to the single-channel ECG signal
    //                nDataLen  - amount of data to apply to ECG
    //                nPairCount - number of R/S pairs whose regions are taken from the less smoothed signal
    //                * pEcgR   - positions of the R points
    //                * pEcgS   - positions of the S points

    final static int SMOOTHEN_ECG_FIR = 51;

    /**
     * Filters pSrcECG in place: DC removal (a = 0.8), then two passes of the 31-tap FIR,
     * optionally followed by a 51-point mean with the QRS regions restored. nDataLen must not
     * exceed SAMPLE_COUNT, and pEcgR and pEcgS need nPairCount entries.
     */
    public void Process_ECG(short[] pSrcECG, int nDataLen, short nPairCount, short[] pEcgR, short[] pEcgS) {
        //filtering by IIR
        PerformIIR(tempPong, pSrcECG, nDataLen, nDataLen, IIR_ECG_COEFFICIENT, 0);

        //filtering by FIR
        PerformFIR(tempPing, tempPong, nDataLen, nDataLen, FIR2_31STEPS_COEFFICIENT_SIZE,
                g_31StepsFir3Coefficient, 0);

        if (nPairCount > 0) {
            //filtering by FIR
            short[] tempEcg = new short[nDataLen];
            // Second FIR pass, kept separately so the QRS regions can be copied back after the
            // mean.
            PerformFIR(tempEcg, tempPing, nDataLen, nDataLen, FIR3_31STEPS_COEFFICIENT_SIZE,
                    g_31StepsFir3Coefficient, 0);
            //smoothen the ECG to omit local fluctuation for secondary usage, e.g. for ZCR
            PerformMean(pSrcECG, tempEcg, nDataLen, nDataLen, SMOOTHEN_ECG_FIR, false);
            //recover the QRS region after applied FIR over whole ECG
            for (short pairIndex = 0; pairIndex < nPairCount; pairIndex++) {
                // Restores R - 10 up to, but not including, S + 15, clamped to the buffer. For
                // example, R = 1000 and S = 1030 restore 990..1044 over the 51-point mean.
                short smoothstart = (short) (pEcgR[pairIndex] - (15 - 5));
                short smoothend = (short) (pEcgS[pairIndex] + 15);
                if (smoothstart < 0) smoothstart = 0;
                if (smoothend >= nDataLen) smoothend = (short) nDataLen;
                for (short j = smoothstart; j < smoothend; j++) pSrcECG[j] = tempEcg[j];
            }
        } else {
            // Without pairs, the second FIR pass writes the output directly and no mean smoothing
            // is applied.
            PerformFIR(pSrcECG, tempPing, nDataLen, nDataLen, FIR2_31STEPS_COEFFICIENT_SIZE,
                    g_31StepsFir3Coefficient, 0);
        }
    }

    /**
     * Compares the average magnitude of negative samples with that of positive samples; zeros are
     * ignored. Both averages are integer divisions. Ties and an empty range return false.
     */
    public boolean IsPulseInverse(short[] pulsedata, int nlen) {
        int nPosSum = 0, nNegSum = 0;
        int nPosCount = 0, nNegCount = 0;
        for (int i = 0; i < nlen; i++) {
            if (pulsedata[i] < 0) {
                nNegSum += pulsedata[i] * (-1);
                nNegCount++;
            }
            if (pulsedata[i] > 0) {
                nPosSum += pulsedata[i];
                nPosCount++;
            }
        }
        float fPosAver = 0f, fNegAver = 0f;
        if (nPosCount > 0) fPosAver = nPosSum / nPosCount;
        if (nNegCount > 0) fNegAver = nNegSum / nNegCount;

        if (fNegAver > fPosAver) return true;
        else return false;
    }

    // Function     : Process_Pulse
    // Description  : function to perform filter operation over Pulse wave (#1)
    // Arguments    : * pSrcPulse - pointer to the single-channel pulse wave data
    //                nDataLen    - amount of data to apply pulse wave
    public void Process_Pulse(short[] pSrcPulse, int nDataLen) {

        // Processes pSrcPulse in place: two FIR passes, a 21-point mean with the total mean
        // removed, smoothing of the start, polarity correction, then baseline removal. nDataLen
        // must not exceed SAMPLE_COUNT.
        int i;
        for (i = 0; i < nDataLen; i++) {
            tempPulseSrc[i] = pSrcPulse[i];
        }
        PerformFIR(tempPong, pSrcPulse, nDataLen, nDataLen, FIR2_31STEPS_COEFFICIENT_SIZE,
                g_31StepsFir3Coefficient, 0); //record 1st FIR record
        PerformFIR(tempPing, tempPong, nDataLen, nDataLen, FIR2_31STEPS_COEFFICIENT_SIZE,
                g_31StepsFir3Coefficient, 0);

        PerformMean(pSrcPulse, tempPing, nDataLen, nDataLen, MEAN_FITLER, true); //remove_total_mean
        MS_SmoothBegining(pSrcPulse, 700, nDataLen);
        // This IIR output is used only for the polarity test; pSrcPulse itself is not
        // IIR-filtered.
        PerformIIR(tempPing, pSrcPulse, nDataLen, nDataLen, 0.8, 0);
        boolean b = IsPulseInverse(tempPing, nDataLen);
        // -32768 stays -32768 when negated as a short. After this branch, tempPong receives the
        // baseline.
        if (b) {
            for (i = 0; i < nDataLen; i++)
                pSrcPulse[i] *= (-1);
        }

        //then let pSrc keep performing baseline removal
        MS_RemoveBaseLine(pSrcPulse, (short) nDataLen, tempPong);
    }

    /**
     * ************************************************************************
     * If the value of the first samples changes so much in the early phase,
     * there are abnormal changes in the final value, so flatten the beginning
     * ************************************************************************
     */
    public void MS_SmoothBegining(short[] pi16Buffer, int threshold, int nDataLen) {

        // Finds where the initial rising run and the initial falling run end. If the sample at
        // that end differs from sample 0 by more than threshold, everything before it is flattened
        // to that sample.
        short i16EndIncreaseIndex = 0;
        short i16EndDecreaseIndex = 0;
        short i;
        byte u8Increase = 1;
        byte u8Decrease = 1;

        // Equal neighbours end neither run. An index left at 0 makes its test compare sample 0
        // with itself, so that test never fires.
        for (i = 1; i < nDataLen; i++) {
            if (u8Increase == 1 && pi16Buffer[i] < pi16Buffer[i - 1]) {
                u8Increase = 0;
                i16EndIncreaseIndex = i;
            }
            if (u8Decrease == 1 && pi16Buffer[i] > pi16Buffer[i - 1]) {
                u8Decrease = 0;
                i16EndDecreaseIndex = i;
            }
            if (u8Decrease == 0 && u8Increase == 0) {
                break;
            }
        }

        // The falling run is checked first. For example, 1000, 500, 100, 200 with threshold 700:
        // the falling run ends at index 3, |200 - 1000| = 800, so indices 0..2 become 200.
        if (ABS_INT(pi16Buffer[i16EndDecreaseIndex] - pi16Buffer[0]) > threshold) {
            for (i = 0; i < i16EndDecreaseIndex; i++) {
                pi16Buffer[i] = pi16Buffer[i16EndDecreaseIndex];
            }
        } else if (ABS_INT(pi16Buffer[i16EndIncreaseIndex] - pi16Buffer[0]) > threshold) {
            for (i = 0; i < i16EndIncreaseIndex; i++) {
                pi16Buffer[i] = pi16Buffer[i16EndIncreaseIndex];
            }
        }
    }

}
