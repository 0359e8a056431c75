/*
 * Single-method listener that receives the downloaded Bitmap once an image fetch completes.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

import android.graphics.Bitmap;

public interface ImageMapCallback {
    public void callBackMap(Bitmap image_downloaded);
}
