package com.selronor.component.ptr;

import android.view.View;

/**
 * The usual rule of {@link PtrHandler#checkCanDoRefresh}.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    /**
     * The content may be pulled down when it cannot scroll further up.
     */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
