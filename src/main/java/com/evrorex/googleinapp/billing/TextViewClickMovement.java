/*
 * Link movement that acts on finger-up. It finds the URLSpan under the touch point and passes the
 * link's visible text to the listener. A held press goes to onLongClick; a short one goes to
 * onLinkClicked with a type taken from the URL scheme. Any other action, or a touch off a link,
 * falls back to LinkMovementMethod.
 */
package com.evrorex.googleinapp.billing;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

// Hands the links of a TextView to a listener instead of opening them.
public class TextViewClickMovement extends LinkMovementMethod {

    public enum LinkType {
        WEB_URL, EMAIL_ADDRESS, PHONE, NONE
    }

    public interface OnTextViewClickMovementListener {
        void onLinkClicked(String linkText, LinkType linkType);

        void onLongClick(String text);
    }

    private final OnTextViewClickMovementListener listener;

    public TextViewClickMovement(OnTextViewClickMovementListener listener, Context context) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP)
            return super.onTouchEvent(widget, buffer, event);
        // Converts view coordinates to layout coordinates by subtracting padding and adding
        // scroll. A touch at x 120 with padding 20 and scroll 0 gives layout x 100.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = widget.getLayout().getLineForVertical(y);
        int offset = widget.getLayout().getOffsetForHorizontal(line, x);
        // A zero-width range at the offset finds the spans that cover that character. When spans
        // overlap, only the first is used.
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        if (links.length == 0)
            return super.onTouchEvent(widget, buffer, event);
        String linkText = buffer.subSequence(buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0])).toString();
        // Press time runs from ACTION_DOWN to this ACTION_UP. At or over the system long-press
        // timeout, the press counts as a long click.
        if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
            listener.onLongClick(linkText);
        } else {
            String url = links[0].getURL();
            // Schemes are checked in order. "http" also matches "https"; any other scheme gives
            // NONE.
            LinkType linkType = url.startsWith("mailto:") ? LinkType.EMAIL_ADDRESS
                    : url.startsWith("tel:") ? LinkType.PHONE
                    : url.startsWith("http") ? LinkType.WEB_URL : LinkType.NONE;
            listener.onLinkClicked(linkText, linkType);
        }
        // Returning true consumes the touch, so the base class does not open the link itself.
        return true;
    }
}
