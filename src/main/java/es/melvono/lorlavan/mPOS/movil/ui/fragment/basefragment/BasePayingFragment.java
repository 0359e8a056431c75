/*
 * Fragment base that, when attached, casts its host Activity to the nested payment callback and
 * keeps it in a public field, so subclasses can report a finished payment or a required signature
 * for an operation code.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment.basefragment;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class BasePayingFragment extends Fragment {

	// Container Activity must implement this interface
	public interface BasePayingCallback {
		void onPaymentFinished(int operation);

		void onSignatureRequired(int operation);
	}

	public BasePayingCallback activityCallback = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface makes attachment fail with a
			// ClassCastException.
			activityCallback = (BasePayingCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}
}
