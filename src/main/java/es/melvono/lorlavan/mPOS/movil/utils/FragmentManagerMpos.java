package es.melvono.lorlavan.mPOS.movil.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.melvono.lorlavan.mPOS.movil.R;

/**
 * Helpers for fragment transactions where the fragment tag is used to find an existing instance.
 */
public class FragmentManagerMpos {

	/**
	 * Add fragment to the stack, getting by parameter the target of the
	 * tranxaction,the fragment to be replaced , a tag and a flag if it should
	 * include in the backStack.
	 * 
	 * @param fragmentManager
	 * @param target
	 * @param idContenedora
	 * @param addToBackStack
	 * @param tag
	 */
	public static void addFragment(FragmentManager fragmentManager, Fragment target, int idContenedora, boolean addToBackStack, String tag) {

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		showFragment(fragmentManager, transaction, target, idContenedora, addToBackStack, tag);
	}

	/**
	 * Add fragment to the stack, getting by parameter the target of the
	 * tranxaction,the fragment to be replaced , a tag and a flag if it should
	 * include in the backStack.
	 * 
	 * @param fragmentManager
	 * @param target
	 * @param idContenedora
	 * @param addToBackStack
	 */
	public static void addFragment(FragmentManager fragmentManager, Fragment target, int idContenedora, boolean addToBackStack) {

		// Uses the class name as the tag, so only one instance per fragment class can be found by
		// tag.
		String tag = target.getClass().getName();

		addFragment(fragmentManager, target, idContenedora, addToBackStack, tag);
	}

	public static void addFragment(FragmentManager fragmentManager, Fragment target, int idContenedora, boolean addToBackStack, int animacionEntrando,
			int animacionSalida) {

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Setting Animations
		transaction.setCustomAnimations(animacionEntrando, animacionSalida);

		String tag = target.getClass().getName();

		showFragment(fragmentManager, transaction, target, idContenedora, addToBackStack, tag);

	}

	private static void showFragment(FragmentManager fragmentManager, FragmentTransaction transaction, Fragment target, int idContenedora,
			boolean addToBackStack, String tag) {

		// A visible fragment that already carries this tag is only shown again, and the new target
		// is ignored.
		Fragment fragment = fragmentManager.findFragmentByTag(tag);

		if (fragment != null && !fragment.isDetached() && fragment.isVisible()) {
			transaction.show(fragment).commit();
		} else {
			if (fragment != null) {
				// A stale fragment with this tag is detached in its own, separately committed
				// transaction before the replace.
				fragmentManager.beginTransaction().setCustomAnimations(R.anim.left_slide_in, R.anim.left_slide_out).detach(fragment).commit();
			}

			if (addToBackStack) {
				transaction.addToBackStack(tag);
			}

			// commitAllowingStateLoss allows the replace after state is saved, at the risk of
			// losing it on restore.
			transaction.replace(idContenedora, target, tag).commitAllowingStateLoss();
		}
	}

	/**
	 * Always pops the back stack, even when the fragment was not added.
	 */
	public static void hideFragment(FragmentManager fragmentManager, Fragment fragment) {

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		if (fragment != null && fragment.isAdded()) {
			fragmentManager.beginTransaction().setCustomAnimations(R.anim.left_slide_in, R.anim.left_slide_out).detach(fragment).commitAllowingStateLoss();
		}

		// Called even when fragment is null.
		transaction.remove(fragment).commitAllowingStateLoss();

		fragmentManager.popBackStack();
	}
}
