/*
 * Lets an outside object watch every touch event that reaches this layout, before the layout hands
 * it on to its children by the normal route. The listener can only observe: it cannot consume or
 * change how the event is dispatched.
 */
package com.meltatec.ibms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class DispatchLinearLayout extends LinearLayout {

    private DispatchTouchListener listener;

    public DispatchLinearLayout(Context context) {
        super(context);
    }

    public DispatchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only one listener is kept, so a second call replaces the first, and passing null stops
     * notifications.
     */
    public void addDispatchTouchListener(DispatchTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (listener != null) {
            listener.call(event);
        }
        // The return value comes from the normal dispatch alone, whatever the listener did with
        // the event.
        return super.dispatchTouchEvent(event);
    }

    public interface DispatchTouchListener {
        void call(MotionEvent ev);
    }

}
