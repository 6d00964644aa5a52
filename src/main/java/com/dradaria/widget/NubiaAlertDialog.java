/*
 * Builds a bottom-anchored alert dialog from its own inflated layout instead of the platform
 * template. The fluent setMy* calls mostly store the title, icon, message, items and button texts
 * and listeners in fields. show() then runs apply(), which copies that state into the views
 * through setupTitle, setupContent and setupButtons and installs the inflated root with setView.
 * After super.show() the window is stretched to full width at the bottom of the screen. Button
 * clicks go through one shared view listener that posts a Handler message; the Handler calls the
 * stored listener and then dismisses.
 */
package com.dradaria.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradaria.R;

@SuppressWarnings("deprecation")
public class NubiaAlertDialog extends AlertDialog {
    /**
     * Message code for a plain dismiss. The button codes are the negative DialogInterface
     * constants, so a value of 1 never collides with them in the Handler switch.
     */
    private static final int MSG_DISMISS_DIALOG = 1;
    /**
     * Set by the setMy*Button calls. setupButtons reads these only to pick the paired left/right
     * backgrounds when both positive and negative were set.
     */
    private boolean mPositiveFlag = false;
    private boolean mNegativeFlag = false;
    private boolean mNeutralFlag = false;
    /**
     * Zero means no icon resource. setupTitle prefers a non-zero id over mIcon.
     */
    private int mIconId = 0;
    private ImageView mIconView;
    private Drawable mIcon;
    private TextView mTitleView;
    private View mCustomTitleView;
    private CharSequence mTitleCharSequence;
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private DialogInterface.OnClickListener mNeutralButtonListener;
    private CharSequence mButtonPositiveText;
    private CharSequence mButtonNegativeText;
    private CharSequence mButtonNeutralText;
    private Button mButtonPositive;
    private Button mButtonNegative;
    private Button mButtonNeutral;
    private LinearLayout mButtonLayout;
    private FrameLayout mCustomView;
    private CharSequence mMessageCharSequence;
    private TextView mMessageView;
    /**
     * Set by setMyView. It keeps the custom panel visible when no list items are given.
     */
    private boolean mIsSetView = false;
    private LayoutInflater mInflater;
    final Context mContext;
    private View mView;
    private LinearLayout mTitleTemplate;
    private ScrollView mScrollView;
    private LinearLayout mTopPanel;
    private LinearLayout mContentPanel;
    private FrameLayout mCustomPanel;

    private int mAlertDialogLayout;
    private int mButtonPanelSideLayout;
    private int mListLayout;
    private int mMultiChoiceItemLayout;
    private int mSingleChoiceItemLayout;
    private int mListItemLayout;
    private CharSequence[] mItems;
    private boolean[] mCheckedItems;
    private ListAdapter mAdapter;
    private DialogInterface.OnClickListener mOnClickListener;
    private boolean mIsMultiChoice = false;
    private boolean mIsSingleChoice = false;
    /**
     * When true, a list row click dismisses the dialog right after the item listener runs.
     */
    private boolean mIsDiaDisItemClick = false;
    private ListView mListView;
    /**
     * Preselected row for single-choice lists. createListView reads it only in single-choice mode.
     */
    private int mCheckedItem = -1;

    private boolean mCancelable;
    private OnCancelListener mOnCancelListener;
    /**
     * Inflates the whole view tree and caches every child now, so setMyView and the button setters
     * can touch views before show(). The remaining state is pushed into these views by apply().
     */
    public NubiaAlertDialog(Context context) {
        super(context);
        resetNubiaAlertDialogLayout();
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent; apply() later hands it to AlertDialog.setView.
        mView = mInflater.inflate(R.layout.nubia_alert_dialog, null, false);
        mTopPanel = (LinearLayout)mView.findViewById(R.id.topPanel);
        mTitleTemplate = (LinearLayout) mView.findViewById(R.id.title_template);
        mIconView = (ImageView) mView.findViewById(R.id.icon);
        mTitleView = (TextView) mView.findViewById(R.id.alertTitle);
        mScrollView = (ScrollView)mView.findViewById(R.id.scrollView);
        mContentPanel = (LinearLayout)mView.findViewById(R.id.contentPanel);
        mMessageView = (TextView) mView.findViewById(R.id.message);
        mCustomPanel = (FrameLayout)mView.findViewById(R.id.customPanel);
        mCustomView = (FrameLayout) mView.findViewById(R.id.custom);
        mButtonLayout = (LinearLayout) mView.findViewById(R.id.buttonPanel);
        // button1, button2 and button3 map to positive, negative and neutral, matching the
        // platform ids.
        mButtonPositive = (Button) mView.findViewById(R.id.button1);
        mButtonNegative = (Button) mView.findViewById(R.id.button2);
        mButtonNeutral = (Button) mView.findViewById(R.id.button3);
    }

    @SuppressWarnings("deprecation")
    private void resetShowWindowAttributes(Window mWindow) {
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        mParams.width = WindowManager.LayoutParams.FILL_PARENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.gravity = Gravity.BOTTOM;
        mWindow.setAttributes(mParams);
    }

    /**
     * createListView reads the list and row layouts chosen here.
     */
    private void resetNubiaAlertDialogLayout() {
        mAlertDialogLayout = R.layout.nubia_alert_dialog_holo;
        mListLayout = R.layout.nubia_select_dialog_holo;
        mMultiChoiceItemLayout = R.layout.nubia_select_dialog_multichoice_holo;
        mSingleChoiceItemLayout = R.layout.nubia_select_dialog_singlechoice_holo;
        mListItemLayout = R.layout.nubia_select_dialog_item_holo;
    }

    @Override
    public Button getButton(int whichButton) {
        Button mButton = null;
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                mButton = mButtonPositive;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                mButton = mButtonNegative;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                mButton = mButtonNeutral;
                break;
        }
        return mButton;
    }

    /**
     * A custom title view takes precedence over the text title and icon in setupTitle.
     */
    public NubiaAlertDialog setMyCustomTitle(View customTitleView) {
        mCustomTitleView = customTitleView;
        return this;
    }

    public NubiaAlertDialog setMyIcon(int resId) {
        mIconId = resId;
        return this;
    }

    public NubiaAlertDialog setMyIcon(Drawable icon) {
        mIcon = icon;
        return this;
    }

    public NubiaAlertDialog setMyTitle(int resId) {
        mTitleCharSequence = mContext.getText(resId);
        return this;
    }

    public NubiaAlertDialog setMyTitle(CharSequence title) {
        mTitleCharSequence = title;
        return this;
    }

    public NubiaAlertDialog setMyMessage(int resId) {
        mMessageCharSequence = mContext.getText(resId);
        return this;
    }

    public NubiaAlertDialog setMyMessage(CharSequence message) {
        mMessageCharSequence = message;
        return this;
    }

    /**
     * Unlike the other setters, this adds the view to the custom frame at once. Calling it twice
     * keeps both views, and any list built by setupContent shares the same frame.
     */
    public NubiaAlertDialog setMyView(View view) {
        mIsSetView = true;
        mCustomView.addView(view);
        return this;
    }

    @Override
    public void setButton(int whichButton, CharSequence text,
            DialogInterface.OnClickListener listener) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                setMyPositiveButton(text, listener);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                setMyNegativeButton(text, listener);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                setMyNeutralButton(text, listener);
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Stores the text and listener and shows the button bar. setupButtons still hides the button
     * itself if the text is null or empty.
     */
    public NubiaAlertDialog setMyNegativeButton(CharSequence text,
                                                OnClickListener listener) {
        mNegativeFlag = true;
        mNegativeButtonListener = listener;
        mButtonNegativeText = text;
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The resource text is resolved now through mContext.getText, not at show time.
     */
    public NubiaAlertDialog setMyNegativeButton(int textId,
                                                OnClickListener listener) {
        mNegativeFlag = true;
        mNegativeButtonListener = listener;
        mButtonNegativeText = mContext.getText(textId);
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public NubiaAlertDialog setMyPositiveButton(CharSequence text,
                                                OnClickListener listener) {
        mPositiveFlag = true;
        mPositiveButtonListener = listener;
        mButtonPositiveText = text;
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public NubiaAlertDialog setMyPositiveButton(int textId,
                                                OnClickListener listener) {
        mPositiveFlag = true;
        mPositiveButtonListener = listener;
        mButtonPositiveText = mContext.getText(textId);
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public NubiaAlertDialog setMyNeutralButton(CharSequence text,
                                               OnClickListener listener) {
        mNeutralFlag = true;
        mNeutralButtonListener = listener;
        mButtonNeutralText = text;
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public NubiaAlertDialog setMyNeutralButton(int textId,
                                               OnClickListener listener) {
        mNeutralFlag = true;
        mNeutralButtonListener = listener;
        mButtonNeutralText = mContext.getText(textId);
        mButtonLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Marks the list as single-choice and resolves the string array at once. A later setMyItems
     * call clears single-choice mode and replaces the items and listener; the last call wins.
     */
    public NubiaAlertDialog setMySingleChoiceItems(int itemsId, int checkedItem,
                                                   final OnClickListener listener) {
        mIsSingleChoice = true;
        mOnClickListener = listener;

        mItems = mContext.getResources().getTextArray(itemsId);
        mCheckedItem = checkedItem;
        return this;
    }

    public NubiaAlertDialog setMySingleChoiceItems(CharSequence[] items, int checkedItem,
                                                   final OnClickListener listener) {
        mIsSingleChoice = true;
        mOnClickListener = listener;
        mItems = items;
        mCheckedItem = checkedItem;
        return this;
    }

    /**
     * Gives each row its position as its id and declares the ids stable, so ListView can track
     * checked rows by id as well as by position.
     */
    private class CheckItemAdapter extends ArrayAdapter<CharSequence> {

        public CheckItemAdapter(Context context, int resource,
                                int textViewResourceId, CharSequence[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Builds a fresh ListView on every call. Rows use the single-choice layout or the plain item
     * layout, and each row binds its text into R.id.text1.
     */
    private void createListView(CharSequence[] items) {
        mListView = (ListView) mInflater.inflate(mListLayout, null);
        int layout;
        if (mIsSingleChoice) {
            layout = mSingleChoiceItemLayout;
        } else {
            layout = mListItemLayout;
        }
        mAdapter = new CheckItemAdapter(mContext, layout, R.id.text1, items);
        mListView.setAdapter(mAdapter);
        // With no listener, row clicks are not handled, so setDismissItemClick has no effect.
        if (mOnClickListener != null) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The listener receives this dialog and the clicked position as its "which"
                    // argument.
                    mOnClickListener.onClick(NubiaAlertDialog.this, position);
                    if (mIsDiaDisItemClick) {
                        NubiaAlertDialog.this.dismiss();
                    }
                }
            });
        }
        if (mIsSingleChoice) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else if (mIsMultiChoice) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        // Checks the preselected row and scrolls to it. For example, checkedItem 2 marks the third
        // row and brings it into view.
        if (mIsSingleChoice) {
            mListView.setItemChecked(mCheckedItem, true);
            mListView.setSelection(mCheckedItem);
        }
    }

    /**
     * Rows use the plain item layout and the ListView gets multiple choice mode, unless
     * single-choice mode is still set from an earlier call.
     */
    public NubiaAlertDialog setMyMultiChoiceItems(int itemsId, boolean[] checkedItems,
                                                  final OnMultiChoiceClickListener listener) {
        mItems = mContext.getResources().getTextArray(itemsId);
        mIsMultiChoice = true;
        return this;
    }

    public NubiaAlertDialog setMyMultiChoiceItems(CharSequence[] items,
                                                  boolean[] checkedItems, final OnMultiChoiceClickListener listener) {
        mItems = items;
        mIsMultiChoice = true;
        return this;
    }

    /**
     * Plain list: this clears single-choice mode but leaves multi-choice mode as it was.
     */
    public NubiaAlertDialog setMyItems(int itemsId,
                                       OnClickListener listener) {
        mIsSingleChoice = false;
        mOnClickListener = listener;
        mItems = mContext.getResources().getTextArray(itemsId);
        return this;
    }

    public NubiaAlertDialog setMyItems(CharSequence[] items,
                                       OnClickListener listener) {
        mIsSingleChoice = false;
        mOnClickListener = listener;
        mItems = items;
        return this;
    }

    public NubiaAlertDialog setDismissItemClick(boolean isDismiss) {
        mIsDiaDisItemClick = isDismiss;
        return this;
    }

    public NubiaAlertDialog setMyCancelable(boolean flag) {
        super.setCancelable(flag);
        return this;
    }

    /**
     * The listener is kept in a field and also passed to Dialog, which calls it on cancel.
     */
    public NubiaAlertDialog setMyOnCancelListener(OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
        super.setOnCancelListener(mOnCancelListener);
        return this;
    }

    /**
     * Returns the same instance; all view setup is deferred to show().
     */
    public NubiaAlertDialog mycreate() {
        return this;
    }

    @Override
    public void show() {
        apply();
        super.show();
        resetShowWindowAttributes(getWindow());

    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, so
     * listeners run on that thread after the click has returned. For button codes, the listener
     * comes from msg.obj and gets msg.what as "which"; the dialog is dismissed even when no
     * listener was set.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_DIALOG:
                    dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    DialogInterface.OnClickListener mOnClickListener = (DialogInterface.OnClickListener) msg.obj;
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(NubiaAlertDialog.this,
                                msg.what);
                    }
                    dismiss();
                    break;
            }
        }
    };
    /**
     * Tells the buttons apart by reference and posts a message carrying the matching listener. A
     * click from any other view sends nothing.
     */
    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = null;
            if (v == mButtonPositive) {
                m = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE,
                        mPositiveButtonListener);
            } else if (v == mButtonNegative) {
                m = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE,
                        mNegativeButtonListener);
            } else if (v == mButtonNeutral) {
                m = mHandler.obtainMessage(DialogInterface.BUTTON_NEUTRAL,
                        mNeutralButtonListener);
            }
            if (m != null) {
                m.sendToTarget();
            }
        }
    };

    /**
     * Chooses, in order: a custom title view, then a text title with an optional icon, and
     * otherwise hides the whole top panel. It returns false only in that last case.
     */
    private boolean setupTitle() {
        boolean hasTitle = true;

        if (mCustomTitleView != null) {
            // Add the custom title view at the top of the top panel.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The parent check lets repeated show() calls skip re-adding a title already placed at
            // index 0.
            if (mCustomTitleView.getParent() != mTopPanel) {
                mTopPanel.addView(mCustomTitleView, 0, lp);
            }
            mTitleTemplate.setVisibility(View.GONE);
        } else {
            final boolean hasTextTitle = !TextUtils.isEmpty(mTitleCharSequence);

            if (hasTextTitle) {

                mTitleView.setText(mTitleCharSequence);
                // An icon resource wins over a drawable. With neither, the title takes over the
                // icon's padding and the icon is hidden.
                if (mIconId != 0) {
                    mIconView.setImageResource(mIconId);
                } else if (mIcon != null) {
                    mIconView.setImageDrawable(mIcon);
                } else {
                    mTitleView.setPadding(mIconView.getPaddingLeft(),
                            mIconView.getPaddingTop(),
                            mIconView.getPaddingRight(),
                            mIconView.getPaddingBottom());
                    mIconView.setVisibility(View.GONE);
                }
            } else {
                // Hide the title template
                mTitleTemplate.setVisibility(View.GONE);
                mIconView.setVisibility(View.GONE);
                mTopPanel.setVisibility(View.GONE);
                hasTitle = false;
            }
        }
        return hasTitle;
    }

    /**
     * Shows a button only if its text is non-empty and records which are shown in a bit mask. For
     * example, only a positive text gives 1, which the theme may center; positive plus negative
     * gives 3, which is never centered. Returns true when any button is shown.
     */
    private boolean setupButtons() {
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;
        int whichButtons = 0;
        if (TextUtils.isEmpty(mButtonPositiveText)) {
            mButtonPositive.setVisibility(View.GONE);
        } else {
            mButtonPositive.setText(mButtonPositiveText);
            mButtonPositive.setVisibility(View.VISIBLE);
            mButtonPositive.setOnClickListener(mButtonHandler);
            whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
        }

        if (TextUtils.isEmpty(mButtonNegativeText)) {
            mButtonNegative.setVisibility(View.GONE);
        } else {
            mButtonNegative.setText(mButtonNegativeText);
            mButtonNegative.setVisibility(View.VISIBLE);
            mButtonNegative.setOnClickListener(mButtonHandler);
            whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
        }

        if (TextUtils.isEmpty(mButtonNeutralText)) {
            mButtonNeutral.setVisibility(View.GONE);
        } else {
            mButtonNeutral.setText(mButtonNeutralText);
            mButtonNeutral.setVisibility(View.VISIBLE);
            mButtonNeutral.setOnClickListener(mButtonHandler);
            whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
        }

        // Reads the flags, not the texts, so a button set with empty text still counts for the
        // paired backgrounds.
        if (mPositiveFlag && mNegativeFlag) {
            mButtonNegative.setBackgroundResource(R.drawable.nubia_dialog_left_btn_default_material);
            mButtonPositive.setBackgroundResource(R.drawable.nubia_dialog_right_btn_default_material);
        }
        
        if (shouldCenterSingleButton(mContext)) {
            if (whichButtons == BIT_BUTTON_POSITIVE) {
                centerButton(mButtonPositive);
            } else if (whichButtons == BIT_BUTTON_NEGATIVE) {
                centerButton(mButtonNegative);
            } else if (whichButtons == BIT_BUTTON_NEUTRAL) {
                centerButton(mButtonNeutral);
            }
        }
        return whichButtons != 0;
    }

    /**
     * Resolves the theme attribute. If it is missing, data stays 0 and nothing is centered.
     */
    private static boolean shouldCenterSingleButton(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(
                R.attr.alertDialogCenterButtons, outValue, true);
        return outValue.data != 0;
    }

    /**
     * Assumes the button sits in a LinearLayout; the cast fails for any other parent.
     */
    private void centerButton(Button button) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button
                .getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.weight = 0.5f;
        button.setLayoutParams(params);
    }

    private void setupContent() {
        // A null message hides both the message and its panel. An empty, non-null message keeps
        // them visible.
        if (mMessageCharSequence != null) {
        	Log.d("AlertDebug","setupContent 1");
            mMessageView.setText(mMessageCharSequence);
        } else {
        	Log.d("AlertDebug","setupContent 2");
            mMessageView.setVisibility(View.GONE);
            mContentPanel.setVisibility(View.GONE);
        }

        if (mItems != null) {
            // Removes the list from an earlier show() so the frame never holds two lists.
            if (mListView != null) {
                mCustomView.removeView(mListView);
            }
            createListView(mItems);
            mCustomView.addView(mListView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }else if (!mIsSetView) {
            mCustomPanel.setVisibility(View.GONE);
        }

    }

    private void apply() {
        // Fills the title, content and buttons before the root view is handed to AlertDialog.
        // mView is set in the constructor, so the check always passes.
        setupTitle();
        setupContent();
        setupButtons();
        if (mView != null) {
            super.setView(mView);
        }
    }
}
