/*
 * Shifts an age by how far a pulse wave velocity, from height times 1000 over mPTTrm plus a
 * per-decade offset, departs from the male or female reference for that decade. Ages 80 and up
 * give 85, under 20 give 18, and zero mPTTrm leaves age unchanged.
 */
package com.quadalia.freescan.util;

public class MedSenseUtil {
    static final int[] PWV_M = new int[]{1150, 1176, 1211, 1280, 1392, 1553};
    static final int[] PWV_F = new int[]{982, 1037, 1106, 1221, 1370, 1552};
    static final int[] PWV_M_Step = new int[]{18, 18, 20, 22, 27, 37};
    static final int[] PWV_F_Step = new int[]{16, 16, 17, 23, 27, 37};
    static final int[][] PWV_OFFSET = new int[][]{{348, 353, 402, 475, 584, 747}, {248, 253, 302, 475, 584, 747}};
    static final int MAX_DIFF_AGE = 9;
    public static int getArteryAge(int ageParam, int mPTTrm, int height, boolean bFemale) {
        int age = ageParam;
        if (age>=80) {
            age=85;
        }else if (age<20) {
            age=18;
        }else if (mPTTrm!=0) {
            // For age 45, male, height 170, mPTTrm 200: index 2, PWV 850+402=1252,
            // (1252-1211)/20=2, giving 47.
            int PWV = height*1000/mPTTrm + PWV_OFFSET[bFemale?1:0][age/10-2];
            int Step = bFemale?PWV_F_Step[age/10-2]:PWV_M_Step[age/10-2];
            int diffAge = (PWV- (bFemale?PWV_F[age/10-2]:PWV_M[age/10-2]) )/Step;
            if (diffAge<-1*MAX_DIFF_AGE) {
                diffAge=-1*MAX_DIFF_AGE;
            }
            if (diffAge>MAX_DIFF_AGE) {
                diffAge=MAX_DIFF_AGE;
            }
            age+=diffAge;
        }
        return age;
    }

}
