/*
 * WebView that reports each scroll change to one optional listener. With each report it adds
 * whether the view sits at the top or the bottom of its content.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

    private onScrollChangedListener scrollChangedListener;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public ObservableWebView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Bottom is an exact match: with a scroll range of 3000 and a height of 800, only t of
        // 2200 counts, and one pixel short or past reports false. Top is only t of 0.
        boolean isBottomReached  = t == (ObservableWebView.this.computeVerticalScrollRange() - ObservableWebView.this.getHeight()),
                isTopReached = t == 0;

        if(scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(l, t, isTopReached, isBottomReached);
        }
    }

    public void setScrollChangedListener(ObservableWebView.onScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }
    public interface onScrollChangedListener {

        void onScrollChanged(int l, int t, boolean isTopReached, boolean isBottomReached);
    }
}
