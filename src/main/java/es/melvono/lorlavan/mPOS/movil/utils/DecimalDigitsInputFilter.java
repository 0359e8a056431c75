/*
 * Input filter that rejects an edit by returning an empty string whenever the text already in the
 * field (dest) fails a pattern built from the digit limits; returning null keeps the edit as
 * typed.
 */
package es.melvono.lorlavan.mPOS.movil.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {

	private Pattern mPattern;

	public DecimalDigitsInputFilter(int leftDigits, int rightDigits) {
		// Each limit is reduced by one: leftDigits 5 gives a possessive run of up to four digits,
		// and rightDigits 3 gives a dot plus up to two digits.
		String leftLimit = "[0-9]{0," + (leftDigits - 1) + "}+";
		String rightLimit = "(\\.[0-9]{0," + (rightDigits - 1) + "})";
		String optionalDot = "(\\.)";
		String optionalRightLimit = "("+ rightLimit + "?)";
		
		// The doubled bar adds an empty alternative, so empty text also matches, as does a lone
		// dot.
		String finalRegular = "" + leftLimit + optionalRightLimit + "||" + optionalDot + "?";
		mPattern = Pattern.compile(finalRegular);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

		Matcher matcher = mPattern.matcher(dest);
		if (!matcher.matches()) {
			return "";
		}
		return null;
	}
}
