/*
 * Fragment base that binds its host Activity, on attach, to the nested transaction callback.
 * Subclasses call that callback to pass back a date-range filter with selection indices,
 * optionally with search text, mode and flag, or to request a refund.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment.basefragment;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

public class BaseTransactionFragment extends Fragment {

	// Container Activity must implement this interface
	public interface BaseTransactioneCallback {

		void onFilterFinished(Calendar initialDate, Calendar finalDate, int previousSelected, int transactionOumberSeleted);

		void onFilterFinished(Calendar initialDate, Calendar finalDate, int previousSelected, int transactionOumberSeleted,
				String searchExtra, String searchMode, boolean seleccionado);

		void onTransactionRefund();
	}

	/**
	 * Stays null until onAttach runs; a host lacking the interface makes attachment throw a
	 * ClassCastException.
	 */
	public BaseTransactioneCallback activityCallback = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			activityCallback = (BaseTransactioneCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}
}
