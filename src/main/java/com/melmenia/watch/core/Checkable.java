package com.melmenia.watch.core;

import android.view.View;

/**
 * A view with an on/off state that tells its listener when a tap changes it.
 */
public interface Checkable {

    void setChecked(boolean checked);

    boolean isChecked();

    void toggle();

    void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener);

    interface OnCheckedChangeListener {
        void onCheckedChanged(View checkableView, boolean checked);
    }
}
