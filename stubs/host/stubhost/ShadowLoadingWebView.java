package stubhost;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the phone's web view's page loads inside the host, registered for every run
 * (src/test/resources/robolectric.properties): Robolectric's web view never tells its WebViewClient
 * that a page loaded. Here a page it loads (loadUrl of any but a javascript: URL, which runs in the
 * current page; loadData) is started and then finished on the main looper after
 * the call, as a phone's is, for the client set then. There is no renderer: the page's own scripts
 * don't run.
 */
@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {
    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        if (!url.startsWith("javascript:")) load(url);
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        load("data:" + (mimeType == null ? "text/html" : mimeType) + ("base64".equals(encoding) ? ";base64," : ",") + data);
    }

    private void load(String url) {
        WebView view = (WebView) realView;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) client.onPageStarted(view, url, null);
        });
        main.post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) client.onPageFinished(view, url);
        });
    }
}
