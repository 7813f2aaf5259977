/*
 * Binds each JiaoChengBean to an item_jiao_cheng row of a BaseQuickAdapter list. It copies the
 * title, both keywords and the creation date into text views, and loads the cover string into the
 * image view through GlideUtils.
 */
package com.elviza.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galtefen.basemoudle.util.GlideUtils;
import com.elviza.R;
import com.elviza.bean.JiaoChengBean;

import java.util.List;

public class JiaoChengAdapter extends BaseQuickAdapter<JiaoChengBean, BaseViewHolder> {
	
	
	public JiaoChengAdapter(List<JiaoChengBean> list) {
		super(R.layout.item_jiao_cheng, list);
	}
	
	@Override
	protected void convert(BaseViewHolder helper, final JiaoChengBean bean) {
		helper.setText(R.id.tv_title, bean.title);
		helper.setText(R.id.tv_tag1, bean.keyWord1);
		helper.setText(R.id.tv_tag2, bean.keyWord2);
		helper.setText(R.id.tv_date, bean.createDate);
		GlideUtils.loadRadioImageView(mContext, bean.cover, (ImageView) helper.getView(R.id.iv_image));
		
	}
}
