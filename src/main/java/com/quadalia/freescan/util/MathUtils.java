package com.quadalia.freescan.util;

import java.math.BigDecimal;

public class MathUtils {
    /**
	 * Get int-format rounding value.
	 *
	 * @param rounding_value Rounding value
	 * @param scale          Scale
	 * @return the int rounding value
	 */
    public static int getIntRoundingValue(String rounding_value, int scale) {
        BigDecimal roundingNumber = new BigDecimal(rounding_value);
        roundingNumber = roundingNumber.setScale(scale, BigDecimal.ROUND_HALF_UP);
        // intValue drops whatever fraction the scale keeps: ("2.56", 1) gives 2.6 and then 2.
        // ("2.5", 0) gives 3, and ("-2.5", 0) gives -3.
        return roundingNumber.intValue();
    }

	public static int getIntRoundingValue(float rounding_value, int scale)
	{
		// Going through String.valueOf keeps the short decimal form: 0.1f becomes 0.1, not
		// 0.100000001490116... Mode 4 is ROUND_HALF_UP, as in the String overload.
		BigDecimal roundingNumber = new BigDecimal(String.valueOf(rounding_value)).setScale(scale, 4);
		return roundingNumber.intValue();	
	}

	/**
	 * Get float-format rounding value.
	 *
	 * @param rounding_value Rounding value
	 * @param scale          Scale
	 * @return the float rounding value
	 */
	public static float getFloatRoundingValue(float rounding_value, int scale)
	{
		BigDecimal roundingNumber = new BigDecimal(String.valueOf(rounding_value)).setScale(scale, 4);
		return roundingNumber.floatValue();
	}

	public static float getFloatRoundingValue(double rounding_value, int scale)
	{
		BigDecimal roundingNumber = new BigDecimal(String.valueOf(rounding_value)).setScale(scale, 4);
		return roundingNumber.floatValue();	
	}

	public static double getDoubleRoundingValue(double rounding_value, int scale)
	{
		BigDecimal roundingNumber = new BigDecimal(String.valueOf(rounding_value)).setScale(scale, 4);
		return roundingNumber.doubleValue();
	}
}
