package cn.dradaria.weather.ui.viewpagerIndicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradaria.weather.ui.adapter.IconPagerAdapter;

/**
 * A row of icons, one per page of a ViewPager whose adapter is an IconPagerAdapter. The icon of the
 * current page is selected, so state-list icons show which page is current. The indicator listens
 * to the pager itself and forwards the page events to the listener set with
 * setOnPageChangeListener.
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator {
	/** Space on each side of an icon, in dp. */
	private static final float ICON_MARGIN = 3;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private final int mIconMargin;

	public IconPageIndicator(Context context) {
		this(context, null);
	}

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "gravity") == null) {
			setGravity(Gravity.CENTER);
		}
		mIconMargin = (int) (ICON_MARGIN * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		view.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		selectIcon(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Rebuilds one icon per page from the adapter and selects the pager's current page.
	 */
	@Override
	public void notifyDataSetChanged() {
		removeAllViews();
		if (mViewPager == null) {
			return;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		if (!(adapter instanceof IconPagerAdapter)) {
			return;
		}
		IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
		int count = iconAdapter.getCount();
		for (int i = 0; i < count; i++) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(iconAdapter.getIconResId(i));
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = mIconMargin;
			params.rightMargin = mIconMargin;
			addView(icon, params);
		}
		selectIcon(mViewPager.getCurrentItem());
		requestLayout();
	}

	private void selectIcon(int item) {
		int count = getChildCount();
		if (count > 0 && item >= count) {
			item = count - 1;
		}
		for (int i = 0; i < count; i++) {
			getChildAt(i).setSelected(i == item);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectIcon(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
