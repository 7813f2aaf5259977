/*
 * Binds each LogoBean in the given list to an item_icon row, showing its name as text and its res
 * drawable as the image.
 */
package com.elviza.activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elviza.R;
import com.elviza.bean.LogoBean;

import java.util.List;

public class LogoAdapter extends BaseQuickAdapter<LogoBean, BaseViewHolder> {


    public LogoAdapter(List<LogoBean> data) {
        super(R.layout.item_icon, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, LogoBean item) {
        holder.setText(R.id.tv_grid, item.name);
        // item.res must be a valid drawable resource id, because setImageResource loads it
        // directly.
        holder.setImageResource(R.id.iv_grid, item.res);
    }
}
