package com.lorbelia.androidtv;

import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every script the app evaluates in the page, where Robolectric's web view keeps the last, and
 * every key the page gets.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    final List<String> scripts = new ArrayList<>();
    final List<Integer> keys = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }

    @Implementation
    protected boolean dispatchKeyEvent(KeyEvent event) {
        keys.add(event.getKeyCode());
        return true;
    }
}
