/*
 * Detects the soft keyboard opening and closing from changes in the window's visible height. It
 * checks that height on every global layout pass of the activity's decor view. setListener hooks
 * it up. The layout callback keeps the last accepted height and reports a show or a hide only when
 * that height moves by more than 200 pixels, passing the size of the jump.
 */
package com.zenvora.android1216;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardListener {
    // 键盘的最小高度，更小的变化（如状态栏）不算键盘
    private static final int KEYBOARD_MIN_HEIGHT = 200;

    private final View rootView;
    /**
     * Last visible height that was reported or taken as the base; it stays 0 until the first
     * layout pass records one.
     */
    private int rootViewVisibleHeight;

    private SoftKeyBoardListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // The first pass only records the base, so nothing is reported for the layout
                // present at start.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                } else if (rootViewVisibleHeight - visibleHeight > KEYBOARD_MIN_HEIGHT) {
                    // Example: a base of 1920 and a new height of 1120 is a drop of 800, more than
                    // 200, so keyBoardShow(800) is called and 1120 becomes the base. A change of
                    // 60 leaves the base untouched.
                    listener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                    rootViewVisibleHeight = visibleHeight;
                } else if (visibleHeight - rootViewVisibleHeight > KEYBOARD_MIN_HEIGHT) {
                    listener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    /**
     * The instance is not returned. It stays reachable through the layout callback it registers on
     * the decor view.
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity, listener);
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
