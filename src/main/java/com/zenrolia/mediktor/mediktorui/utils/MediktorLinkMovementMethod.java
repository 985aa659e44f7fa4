/*
 * Handles touches on linked text: when a touch is released over a link the app can route itself,
 * the touch is consumed, and any other touch falls to the standard link handling. One shared
 * instance is made lazily on first request.
 */
package com.zenrolia.mediktor.mediktorui.utils;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zenrolia.mediktor.mediktorui.MediktorApp;

/**
 * Link handling in chat texts: a link the app maps to one of its screens opens that screen,
 * any other opens as usual.
 */
public class MediktorLinkMovementMethod extends LinkMovementMethod {

    private static MediktorLinkMovementMethod instance;

    public static MediktorLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new MediktorLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Turns the touch point into text coordinates by removing padding and adding scroll,
            // then finds the character offset under it.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = widget.getLayout().getLineForVertical(y);
            int offset = widget.getLayout().getOffsetForHorizontal(line, x);
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            // Only the first link at that offset is checked; when checkDeepLinking answers false
            // the superclass opens the link as usual.
            if (links.length > 0 && MediktorApp.getInstance().checkDeepLinking(links[0].getURL())) {
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
