/*
 * Gathers the resource identifiers used by the text selection handles, floating action panels,
 * clipboard list and magnifier, so callers can reach them through one class. Nested classes group
 * the IDs by resource kind, and every field except the one in Constant holds an ID generated by
 * the Android build rather than a value. Holds no state and performs no calls.
 */
package com.dradaria.widget;

import com.dradaria.R;

public final class NubiaTextRes {
    /**
     * The only field here takes its ID from the platform's android.R.attr, not from the app's R.
     * It names a theme attribute, so it has to be resolved through a Theme or a styled-attributes
     * lookup before it yields a style.
     */
    public static class Atrr {
        public static final int SELECT_HANDLE_WINDOW_STYLE = android.R.attr.textSelectHandleWindowStyle;
    }

    /**
     * These are dimension IDs, not sizes. Reading one through Resources, for example with
     * getDimensionPixelSize, gives a pixel value that depends on screen density.
     */
    public static class Dimen {
        public static final int HANDLE_RANGE = R.dimen.nubia_text_handle_range;
        public static final int NO_SHADOW_HEIGHT = R.dimen.nubia_text_no_shadow_height;
        public static final int NO_SHADOW_NIN_HEIGHT = R.dimen.nubia_text_no_shadow_min_height;
        public static final int STATUS_BAR_HEIGHT = R.dimen.nubia_status_bar_height;
        public static final int ARROW_TOP_OFFSET = R.dimen.nubia_text_arrow_top_offset;
        public static final int ARROW_BOTTOM_OFFSET = R.dimen.nubia_text_arrow_bottom_offset;
        public static final int ROUND_CORNER_WIDTH = R.dimen.nubia_text_round_corner_width;
        public static final int MARK_HEIGHT_MATCH_HANDLE_HEIGHT = R.dimen.nubia_text_mark_height_match_handle_height;
    }

    /**
     * Layout IDs meant for inflation, with separate insertion and selection panels for ordinary
     * text and for web input.
     */
    public static class Layout {
        public static final int INSERTION_PANEL = R.layout.nubia_text_insertion_float_panel;
        public static final int SELECT_PANEL = R.layout.nubia_text_selection_float_panel;
        public static final int CLIPBOARD_PANEL = R.layout.nubia_text_list_float_panel;
        public static final int CLIPBOARD_PANEL_ITEM = R.layout.nubia_text_list_float_panel_item;
        public static final int WEB_INPUT_SELECTION_PANEL = R.layout.nubia_web_input_text_selection_float_panel;
        public static final int WEB_INPUT_INSERTION_PANEL = R.layout.nubia_web_input_text_insertion_float_panel;
    }

    /**
     * The corner button backgrounds come in up, down, left, right and middle variants, so a panel
     * can pick the shape that matches each button's position.
     */
    public static class Drawable {
        public static final int HANDLE_CENTER = R.drawable.nubia_text_select_handle_middle;
        public static final int HANDLE_LEFT = R.drawable.nubia_text_select_handle_left;
        public static final int HANDLE_RIGHT = R.drawable.nubia_text_select_handle_right;
        public static final int HANDLE_MARK = R.drawable.nubia_text_select_mark;

        public static final int UP_CORNER_BUTTON_BG =  R.drawable.nubia_textview_floatpanel_up_corner_button_bg;
        public static final int DOWN_CORNER_BUTTON_BG = R.drawable.nubia_textview_floatpanel_down_corner_button_bg;
        public static final int MIDDLE_VERTICAL_NO_CORNER_BUTTON_BG = R.drawable.nubia_textview_floatpanel_middle_vertical_no_corner_button_bg;
        public static final int MIDDLE_CORNER_BUTTON_BG = R.drawable.nubia_textview_floatpanel_middle_corner_button_bg;
        public static final int LEFT_CORNER_BUTTON_BG = R.drawable.nubia_textview_floatpanel_left_corner_button_bg;
        public static final int RIGHT_CORNER_BUTTON_BG = R.drawable.nubia_textview_floatpanel_right_corner_button_bg;
        public static final int MIDDLE_NO_CORNER_BUTTON_BG = R.drawable.nubia_textview_floatpanel_middle_no_corner_button_bg;
        public static final int PANEL_UP_BG = R.drawable.nubia_textview_panel_up_bg;
        public static final int PANEL_DOWN_BG = R.drawable.nubia_textview_panel_down_bg;
        public static final int PANEL_LIST_SEPARATOR = R.drawable.nubia_textview_list_separator;
        public static final int MAGNIFIER = R.drawable.nubia_magnifier;
        public static final int MAGNIFIER_MASK = R.drawable.nubia_magnifier_mask;
    }

    /**
     * Inside NubiaTextRes this nested class shadows java.lang.String. Any code in this file that
     * needs the JDK type must write java.lang.String in full.
     */
    public static class String {
        public static final int COPY_STR = R.string.nubia_text_copied;
    }

    public static class Constant {
        /**
         * A plain count rather than a resource ID, so it must not be passed to any Resources
         * lookup.
         */
        public static final int MAX_DISPLAY_DATA_NUMBER = 3;
    }

    /**
     * These are view IDs for findViewById on the inflated panel layouts. A lookup returns null
     * when the inflated layout lacks that ID.
     */
    public static class ID {
        public static final int SELECT = R.id.nubia_buttonSelect;
        public static final int SELECT_ALL = R.id.nubia_buttonSelectAll;
        public static final int PASTE = R.id.nubia_buttonPaste;
        public static final int CUT = R.id.nubia_buttonCut;
        public static final int COPY = R.id.nubia_buttonCopy;
        public static final int CLIPBOARD = R.id.nubia_buttonPasteList;
        public static final int SEPPARATOR1 = R.id.nubia_separator1;
        public static final int SEPPARATOR2 = R.id.nubia_separator2;
        public static final int SEPPARATOR3 = R.id.nubia_separator3;
        public static final int ARROW_UP = R.id.nubia_arrow_up;
        public static final int ARROW_DOWN = R.id.nubia_arrow_down;
        public static final int PANEL = R.id.nubia_panel;
        public static final int WEB_SEARCH = R.id.nubia_buttonWebSearch;
        public static final int SEPPARATOR4 = R.id.nubia_separator4;
    }
}
