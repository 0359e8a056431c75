/*
 * Stand-in for QRCodeReaderView (com.dlazaro66.qrcodereaderview, not served by any registry here),
 * a camera preview that decodes QR codes. There is no camera here: it keeps the camera and decoding
 * state the app sets, and a decoded code is handed in through decodeResult, which passes it on to
 * the listener only while the camera runs with decoding enabled, as the camera's frames would.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {

    public interface OnQRCodeReadListener {

        void onQRCodeRead(String text, PointF[] points);
    }

    private OnQRCodeReadListener listener;
    private boolean decodingEnabled = true;
    private boolean cameraRunning;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setQRDecodingEnabled(boolean decodingEnabled) {
        this.decodingEnabled = decodingEnabled;
    }

    /** No lens to focus. */
    public void setAutofocusInterval(long autofocusIntervalInMs) {
    }

    /** No torch to light. */
    public void setTorchEnabled(boolean enabled) {
    }

    /** The only camera there is. */
    public void setBackCamera() {
    }

    public void startCamera() {
        cameraRunning = true;
    }

    public void stopCamera() {
        cameraRunning = false;
    }

    /** A code decoded from the camera, with the corners of the code in the view. */
    public void decodeResult(String text, PointF[] points) {
        if (cameraRunning && decodingEnabled && listener != null) {
            listener.onQRCodeRead(text, points);
        }
    }
}
