/*
 * Stands in for the maker's UI library (cn.dradaria.commonui), which cannot be had. Built on the
 * platform android.widget.Switch, which already has every member the app calls (setChecked fires
 * the OnCheckedChangeListener when the state changes).
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class NubiaSwitch extends Switch {

    public NubiaSwitch(Context context) {
        super(context);
    }

    public NubiaSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NubiaSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
