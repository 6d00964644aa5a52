/*
 * Stands in for the maker's UI library (cn.dradaria.commonui), which cannot be had. Built on the
 * platform android.widget.SearchView; only the members the app calls are added.
 */
package cn.dradaria.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;

import cn.dradaria.weather.R;

/**
 * A platform SearchView whose text field carries the app id R.id.nubia_search_src_text, so the
 * activity can find it, and which takes its own OnQueryTextListener type. onQueryTextChange comes
 * on every change of the text, clearing included.
 */
public class NubiaSearchView extends SearchView {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public NubiaSearchView(Context context) {
        super(context);
        init();
    }

    public NubiaSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NubiaSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        EditText text = findEditText(this);
        if (text != null) {
            text.setId(R.id.nubia_search_src_text);
        }
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText text = findEditText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    public void setOnQueryTextListener(final OnQueryTextListener listener) {
        if (listener == null) {
            super.setOnQueryTextListener((SearchView.OnQueryTextListener) null);
            return;
        }
        super.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onQueryTextSubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onQueryTextChange(newText);
            }
        });
    }

    /**
     * The platform collapses the view to its icon when this is set to true, even right after
     * setIconified(false). An expanded view is kept expanded here, as the app sets the two in that
     * order and expects a text field.
     */
    @Override
    public void setIconifiedByDefault(boolean iconified) {
        boolean expanded = !isIconified();
        super.setIconifiedByDefault(iconified);
        if (expanded && isIconified()) {
            super.setIconified(false);
        }
    }
}
