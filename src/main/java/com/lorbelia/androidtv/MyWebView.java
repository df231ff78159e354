/*
 * Rewrites remote-control keys before the page sees them and passes on only key-down events. Back
 * becomes Escape and the centre button becomes Enter; while the URL contains "player", left and
 * right become previous and next.
 */
package com.lorbelia.androidtv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

public class MyWebView extends WebView {


    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MyWebView(Context context) {
        super(context);
    }

    /**
     * Starts as UP, so the first down after an up is not remapped; only repeated events with the
     * same action, such as held keys, trigger the player remap.
     */
    private int lastAction = KeyEvent.ACTION_UP;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int act = event.getAction();

        if(this.getUrl().contains("player") && lastAction == act) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                event = new KeyEvent(act, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
                event = new KeyEvent(act, KeyEvent.KEYCODE_MEDIA_NEXT);
            }
        }
        //go back
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            event = new KeyEvent(act, KeyEvent.KEYCODE_ESCAPE);
        }
        //play
        if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER){
            event = new KeyEvent(act, KeyEvent.KEYCODE_ENTER);
        }

        lastAction = act;
        // Key-ups are reported as handled without reaching the page, so each press gets through
        // once.
        if(act == KeyEvent.ACTION_DOWN)
            return super.dispatchKeyEvent(event);
        else
            return true;
    }

}
