/*
 * Declares one no-argument notification, fragmentBecameVisible, for implementers to handle.
 */
package es.melvono.lorlavan.mPOS.movil.utils;

public interface ViewPagerChangeFragment {

	public void fragmentBecameVisible();
	
	
	
}
