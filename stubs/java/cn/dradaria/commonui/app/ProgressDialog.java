/*
 * Stands in for the maker's UI library (cn.dradaria.commonui), which cannot be had. Built on the
 * platform android.app.ProgressDialog, which already has every member the app calls.
 */
package cn.dradaria.commonui.app;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }
}
