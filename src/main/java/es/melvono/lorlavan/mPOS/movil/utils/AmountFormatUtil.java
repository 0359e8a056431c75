package es.melvono.lorlavan.mPOS.movil.utils;

import android.util.Log;

import es.melvono.lorlavan.mPOS.movil.model.CurrencyMpos;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Converts between amounts in minor units (cents) and decimal strings, using a dot as the decimal
 * separator whatever the locale.
 */
public class AmountFormatUtil {
	private final String TAG = AmountFormatUtil.class.getName();

	public final String PATTERN = "#.##";
	private DecimalFormat decimalFormat = null;
	private CurrencyMpos currentCurrency = null;

	public AmountFormatUtil() {
		DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
		// With the separator forced to a dot, output is the same on every locale, so a comma
		// locale still gets "12.5" and not "12,5".
		dfs.setDecimalSeparator('.');

		// "#.##" keeps at most two decimals and drops trailing zeros: 1250 cents formats as "12.5"
		// and 1200 as "12".
		decimalFormat = new DecimalFormat(PATTERN, dfs);
		currentCurrency = CurrencyMpos.getDefault();
	}

	public String getAmountAsString(int count) {
		return getAmountAsString(count, currentCurrency);
	}

	/**
	 * The double goes through its string form and is read back as minor units, so 12.5 becomes
	 * 1250 before formatting.
	 */
	public String getAmountAsString(double count) {
		return getAmountAsString(getAmountAsInteger("" + count));
	}

	/**
	 * Always divides by 100, whatever the decimals of the currency passed in.
	 */
	private String getAmountAsString(int count, CurrencyMpos currency) {

		double countD = count;
		String resultString = "0";
		// The formatter always uses the dot as decimal separator.
		String resultStringPoint = null;

		try {
			resultStringPoint = decimalFormat.format(countD / (100.0));
		} catch (Exception e) {
			String errorMessage = e.getMessage();
			if (errorMessage == null)
				errorMessage = "Exception";
			Log.wtf(TAG, errorMessage);
			resultStringPoint = "0";
		} finally {
			resultString = resultStringPoint;
		}

		return resultString;
	}

	/**
	 * Rounds to the nearest cent: 12.345 becomes 1235 (1234.5 rounded up).
	 */
	public int getFormatedAmountAsInteger(double count) {
		return Integer.parseInt("" + Math.round(count * 100));
	}

	/**
	 * Returns the amount in minor units, or -1 when the text cannot be read as a number. A plain
	 * integer string is returned unchanged, so "12" gives 12 and not 1200.
	 */
	public int getAmountAsInteger(String count) {
		// We try to see if it is an integer. If so, we have finished (it is not
		// necessary to perform any conversion).
		try {
			return Integer.valueOf(count);
		} catch (NumberFormatException nfe) {
		}

		// A comma is taken as the decimal separator, so "12,50" is read as 12.50.
		String countReplace = count.replaceAll(",", ".");

		// Decimal -> Int
		Double numberD = Double.NaN;
		try {
			Number number = decimalFormat.parse(countReplace);
			numberD = number.doubleValue();
		} catch (Exception e1) {
			String errorMessage = e1.getMessage();
			if (errorMessage == null)
				errorMessage = "Exception1";
			Log.wtf(TAG, errorMessage);

			// If we are here, it is because the string we use to convert to
			// double is not properly formatted. This causes us to parse the
			// string as a normal double, without any locale. We assume that the
			// expression comes with a dot as decimal separator.
			try {
				numberD = Double.parseDouble(countReplace);
			} catch (Exception e2) {
				errorMessage = e2.getMessage();
				if (errorMessage == null)
					errorMessage = "Exception2";
				Log.wtf(TAG, errorMessage);

				return -1;
			}
		}

		// Scales by the current currency's decimals: with 2, 12.5 becomes 1250. Values beyond int
		// range are clamped by the cast.
		int input = (int) Math.round(numberD * Math.pow(10, currentCurrency.getCurrencyDecimal()));

		return input;
	}

	public double getAmountAsDouble(String count) {
		return Double.valueOf(count);
	}

	public double getAmountAsDouble(int count) {
		return count / (100.0);
	}
}
