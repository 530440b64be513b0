package cn.com.nordedor.autoexpert.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * 数字格式化工具类
 * 
 */
public class FormatUtils {

	/**
	 * 获取指定数字的某一位
	 * 
	 * @param srcValue
	 *            数字
	 * @param bitPos
	 *            指定数字的某一位(0, 1, 2, ...)
	 * @return 指定数字的某一位
	 */
	public static int getSpecifiedDigit(int srcValue, int bitPos) {
		// Example: srcValue 1234, bitPos 2 gives 2. Negative input gives a negative digit (-1234,
		// bitPos 0 gives -4). bitPos 10 or more overflows, and the cast clamps m to
		// Integer.MAX_VALUE.
		if (bitPos < 0)
			return 0;
		int m = (int) Math.pow(10, bitPos);
		int n = 10;
		return (srcValue / m) % n;
	}

	/**
	 * 格式化数字
	 * 
	 * @param number
	 * @param fractionDigitIndex
	 *            小数位数
	 * @param isGroupingUsed
	 *            是否需要进行分组
	 * @param roundingMode
	 *            小数舍入模式
	 */
	public static String formatNumber(final Number number,
			int fractionDigitIndex, boolean isGroupingUsed,
			RoundingMode roundingMode) {
		// 创建数字实例
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		// 设置最小小数位数
		numberFormat.setMinimumFractionDigits(fractionDigitIndex);
		// 设置最大小数位数
		numberFormat.setMaximumFractionDigits(fractionDigitIndex);
		// 设置进行分组
		numberFormat.setGroupingUsed(isGroupingUsed);
		// 设置小数点舍入规则
		numberFormat.setRoundingMode(roundingMode);
		// Uses the default locale, so the separators vary. With en, 1234.567, 2 digits and FLOOR
		// give "1,234.56".
		return numberFormat.format(number);
	}

	/**
	 * 格式化数字
	 * 
	 * @param number
	 */
	public static String formatNumber(final Number number) {
		// 创建数字实例
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		// 设置进行分组
		numberFormat.setGroupingUsed(true);
		return numberFormat.format(number);
	}

	/**
	 * 格式化尾数为两位数的价格
	 * 
	 * @param number
	 *            数字
	 */
	public static String formatPrice(final Number number) {
		// FLOOR rounds toward negative infinity: -1.231 becomes "-1.24".
		return formatNumber(number, 2, true, RoundingMode.FLOOR);
	}

	/**
	 * 格式化数字
	 * 
	 * @param number
	 *            数字
	 * @param pattern
	 *            模式
	 * 
	 *            <pre>
	 * 0 --- 位数不足时补0
	 * # --- 位数不足时不补0
	 * </pre>
	 */
	public static String formatNumber(final Number number, String pattern) {
		// An invalid pattern throws IllegalArgumentException.
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(number);
	}

	public static Number parseString(final String number) throws ParseException {

		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		// Parses only a leading number and ignores the rest ("12abc" gives 12). Throws
		// ParseException when the text does not start with a number.
		Number n = numberFormat.parse(number);
		return n;
	}
}
