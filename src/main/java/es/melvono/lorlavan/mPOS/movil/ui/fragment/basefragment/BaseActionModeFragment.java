/*
 * Fragment base that keeps at most one ActionMode reference, null from construction, for
 * subclasses or callers to read and replace through its two accessors.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment.basefragment;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

public abstract class BaseActionModeFragment extends Fragment {

	private ActionMode actionMode;

	public BaseActionModeFragment() {
		actionMode = null;
	}

	public ActionMode getActionMode() {
		return actionMode;
	}

	public void setAcionMode(ActionMode actionMode) {
		this.actionMode = actionMode;
	}

}
