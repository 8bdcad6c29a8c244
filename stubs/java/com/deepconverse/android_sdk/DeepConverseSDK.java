package com.deepconverse.android_sdk;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * Stand-in for the DeepConverse chat SDK (not served): no bot behind it. The view names the bot it
 * would load; its close button reports back through the web view callback, as the SDK's page does
 * when the user ends the chat.
 */
public class DeepConverseSDK extends FrameLayout {
    public interface WebViewCallback {
        void onClose();
    }

    private final String botDomain;
    private final String botName;
    private final TextView label;
    private WebViewCallback webViewCallback;

    public DeepConverseSDK(Context context, String botDomain, String botName, Map<String, String> metadata) {
        super(context);
        this.botDomain = botDomain;
        this.botName = botName;
        label = new TextView(context);
        addView(label);
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> {
            if (webViewCallback != null) {
                webViewCallback.onClose();
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.BOTTOM | android.view.Gravity.END));
    }

    public void setWebViewCallback(WebViewCallback callback) {
        webViewCallback = callback;
    }

    public void load() {
        label.setText("Chat: " + botDomain + "/" + botName);
    }

    public void destroyView() {
        webViewCallback = null;
        removeAllViews();
    }
}
