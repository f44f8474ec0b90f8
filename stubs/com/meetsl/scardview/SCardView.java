/*
 * Stand-in for the SCardView library's card view (a frame with shadows); it draws no shadow.
 */
package com.meetsl.scardview;

import android.content.Context;
import android.widget.FrameLayout;

public class SCardView extends FrameLayout {
    public SCardView(Context context) {
        super(context);
    }
}
