/*
 * Builds one tappable header per adapter page inside the given LinearLayout and keeps the
 * highlighted header in step with the ViewPager. The constructor registers for page changes and
 * builds the headers. Tapping a header scrolls the pager to that page, and each page selection
 * recolours every header. Callers must call notifyDataSetHasChanged after the adapter's data
 * changes so the headers match the new page count.
 */
package com.pelrero.homenetwork.view;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.homenetwork.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerHeader implements ViewPager.OnPageChangeListener {

	private FragmentStatePagerAdapter mAdapter;
	private ViewPager mViewPager;
	/**
	 * Headers are stored in page order, so a list index equals a page index; setSelectedTab relies
	 * on this.
	 */
	private List<View> mHeaders;
	private LinearLayout mParent;

	/**
	 * Constructor for ViewPagerHeader
	 * @param adapter {@link android.support.v4.app.FragmentStatePagerAdapter} Adapter whose page titles are shown as headers.
	 * @param viewPager {@link android.support.v4.view.ViewPager} ViewPager the headers belong to.
	 * @param parent {@link android.widget.LinearLayout} Layout parent.
	 */
	public ViewPagerHeader(FragmentStatePagerAdapter adapter, ViewPager viewPager, LinearLayout parent) {
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(this);
		mHeaders = new ArrayList<View>();
		mAdapter = adapter;
		mParent = parent;
		bindViews();
	}

	private void bindViews() {
		int pageCount = mAdapter.getCount();

		// Clearing both the views and the list makes a rebuild replace the old headers instead of
		// appending to them.
		mParent.removeAllViews();
		mHeaders.clear();

		final LayoutInflater inflater = LayoutInflater.from(mParent
				.getContext());
		for (int index = 0; index < pageCount; index++) {

			View layout = inflater.inflate(R.layout.item_viewpager_header,
					mParent, false);

			TextView title = (TextView) layout
					.findViewById(R.id.item_viewpager_text);
			title.setText(mAdapter.getPageTitle(index));

			mHeaders.add(layout);

			mParent.addView(layout);

			// The anonymous listener needs a final copy, so each header keeps its own page index.
			final int finalIndex = index;

			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(finalIndex, true);
				}
			});
		}

		// Sets the initial highlight without waiting for a page change.
		setSelectedTab(mViewPager.getCurrentItem());

	}

	private void setSelectedTab(int pos) {
		// If pos matches no header, as with an empty adapter, every header stays grey with a
		// hidden indicator.
		for (int index = 0; index < mHeaders.size(); index++) {
			View indicator = mHeaders.get(index).findViewById(
					R.id.item_viewpager_indicator);
			TextView text = (TextView) mHeaders.get(index).findViewById(
					R.id.item_viewpager_text);
			if (index == pos) {
				indicator.setVisibility(View.VISIBLE);
				text.setTextColor(mParent.getResources().getColor(
						R.color.text_color_purple));
			} else {
				indicator.setVisibility(View.INVISIBLE);
				text.setTextColor(mParent.getResources().getColor(
						R.color.text_color_grey_heavy));
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int pos) {
		setSelectedTab(pos);
	}

	/**
	 * Rebuilds the headers after the adapter's data has changed.
	 */
	public void notifyDataSetHasChanged() {
		bindViews();
	}
}
