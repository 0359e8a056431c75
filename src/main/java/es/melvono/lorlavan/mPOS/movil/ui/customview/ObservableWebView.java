package es.melvono.lorlavan.mPOS.movil.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that passes scroll changes to a single optional listener.
 */
public class ObservableWebView extends WebView {
    /**
     * Defined here so callers get scroll events through this view's own listener interface.
     */
    public interface OnScrollChangeListener {
        /** Called when the scroll position of a view changes.
         * @param v The view whose scroll position has changed.
         * @param scrollX Current horizontal scroll origin.
         * @param scrollY Current vertical scroll origin.
         * @param oldScrollX Previous horizontal scroll origin.
         * @param oldScrollY Previous vertical scroll origin.
         */
        void onScrollChange(WebView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private OnScrollChangeListener onScrollChangeListener;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call keeps the WebView's own scroll handling; the listener is called after it.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener != null) {
            // The new position comes first and the old position second, matching the interface
            // order.
            onScrollChangeListener.onScrollChange(this, l,t, oldl, oldt);
        }
    }

    /**
     * A new listener replaces the previous one, and passing null stops the notifications.
     */
    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }
}
