/*
 * Feeds a ViewPager with one zoomable page per string in the list: each page inflates
 * item_show_img and passes its string to GlideUtils to load into the PhotoView. The inflated view
 * is itself the page key, which isViewFromObject matches and destroyItem removes.
 */
package com.elviza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.galtefen.basemoudle.util.GlideUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.elviza.R;

import java.util.List;

public class ImgPagerAdapter extends PagerAdapter {
	List<String> imgList;
	Context mContext;

	public ImgPagerAdapter(Context mContext, List<String> imgList) {
		this.imgList = imgList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// instantiateItem returns the page view as its key, so an identity comparison is enough to
		// match a page to its key.
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(mContext, R.layout.item_show_img, null);

		PhotoView photoView = view.findViewById(R.id.photo_view);
		GlideUtils.loadImageView(mContext, imgList.get(position), photoView);

		container.addView(view);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object); //删除页卡
	}
}
