/*
 * Declares one callback method that hands a File to its implementer.
 */
package es.melvono.lorlavan.mPOS.movil.utils;

import java.io.File;

public interface TyCCallback
{
  public void onTyCDownloaded(File file);
}
