/*
 * Base for fragments that build their view through abstract hooks and load data lazily, once per
 * view, when the fragment is both created and visible to the user. onCreateView runs the binding
 * and setup hooks in a fixed order, marks the fragment prepared, then tries lazyLoad, and
 * setUserVisibleHint(true) tries again. onDestroyView clears both flags, so a recreated view loads
 * again. onResume and onPause report to MobclickAgent using the attached context.
 */
package com.elviza.frgment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
	protected boolean isLazyLoaded = false;
	private boolean isPrepared = false;
	public Context mContext;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		
		View view = inflater.inflate(getLayoutId(), container, false);
		bindView(view);
		initBindViewId(view);
		initParmers(getArguments());
		initViews();
		isPrepared = true;
		lazyLoad();
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			onPageVisible();
			lazyLoad();
		} else {
			onPageInVisible();
		}
	}
	
	/**
	 * 懒加载
	 */
	private void lazyLoad() {
		// If setUserVisibleHint(true) arrives before onCreateView, isPrepared is still false and
		// nothing loads; the later call from onCreateView then loads. isLazyLoaded is set only
		// after onLazyLoad returns, and every later call goes to stopLoad instead.
		if (getUserVisibleHint() && isPrepared && !isLazyLoaded) {
			showFirstLoading();
			onLazyLoad();
			isLazyLoaded = true;
			onLazyLoadFinish();
		} else {
			if (isLazyLoaded) {
				stopLoad();
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isLazyLoaded = false;
		isPrepared = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}
	
	// 页面变为可见时调用
	public void onPageVisible() {
		
	}
	
	// 页面变为不可见时调用
	public void onPageInVisible() {
		
	}
	
	// 显示数据加载loading效果
	protected void showFirstLoading() {
		
	}
	
	// 懒加载
	protected abstract void onLazyLoad();
	
	// 懒加载数据加载完成。只有加载一次时
	protected void onLazyLoadFinish() {
		
	}
	
	protected abstract void bindView(View view);   // 控件绑定
	
	protected void initBindViewId(View view) {
		
	}
	
	public abstract void initParmers(Bundle parmers);
	
	public void initViews() {
		
	}
	
	protected abstract int getLayoutId();// 布局id
	
	// 已懒加载过时再次可见调用
	protected void stopLoad() {
		
	}
}
