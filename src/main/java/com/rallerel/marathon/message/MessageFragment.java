/*
 * Builds the message screen: a title bar with a back button and an add-friend icon, above a
 * ViewPager whose pages come from an inner FragmentPagerAdapter. The pager's fragments live in
 * this fragment's child fragment manager, and a PagerSlidingTabStrip, styled by setTabsValue, is
 * linked to the pager. Tapping the add icon pushes a new AddFragment through the injected
 * controller.
 */
package com.rallerel.marathon.message;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.widget.astuetz.PagerSlidingTabStrip;
import com.wisdom_china.masaike.R;

public class MessageFragment extends ActionBarFragment {
	/**
	 * An inner class, not static, that supplies one page. getItem builds a FriendFragment for
	 * position 0. FragmentPagerAdapter calls getItem only when the child manager holds no fragment
	 * yet for that position.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return FriendFragment.newInstance(R.layout.friend_list, position);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "好友";
		}

	}
	
	public int position;

	private PagerSlidingTabStrip tabStrip;
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * This injected field hides the controller that other subclasses such as AddFragment use from
	 * ActionBarFragment; within this class, onClick uses this one.
	 */
	@Inject 
	Controller controller;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.message_contact, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleview.setText("消息");
		Drawable leftdrawable = getResources().getDrawable(R.drawable.back);  
		leftdrawable.setBounds(0, 0, leftdrawable.getMinimumWidth(), leftdrawable.getMinimumHeight());  
		backButton.setCompoundDrawables(leftdrawable,null,null,null);  
		backButton.setOnClickListener(this);
		Drawable rightdrawable = getResources().getDrawable(R.drawable.add_friend);  
		rightdrawable.setBounds(0, 0, rightdrawable.getMinimumWidth(), rightdrawable.getMinimumHeight());  
		moreBtn.setCompoundDrawables(rightdrawable,null, null,null);  
		moreBtn.setText("");
		moreBtn.setOnClickListener(this);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		// The child fragment manager is used because the pages are nested inside this fragment and
		// must follow its lifecycle.
		pager.setAdapter(new PagerAdapter(getChildFragmentManager()));
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		// tabStrip must be assigned on the line above, because setTabsValue dereferences it.
		setTabsValue();
		tabStrip.setViewPager(pager);
	}
	
	/**
	 * Text size is 16sp converted to pixels with the inherited display metrics dm; at a scaled
	 * density of 2.0 that is 32.0, and the int cast truncates any fraction.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabStrip.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabStrip.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabStrip.setUnderlineHeight(3);
		// 设置中间线条的高度
		tabStrip.setIndicatorHeight(6);
		// 设置Tab标题文字的大小
		tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab底部线的颜色
		tabStrip.setIndicatorColorResource(R.color.avatar_font);
		// 设置选中Tab文字的颜色
		tabStrip.setSelectedTextColorResource(R.color.avatar_font);
		// 取消点击Tab时的背景色
		tabStrip.setTabBackground(0);
	}
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			this.getActivity().onBackPressed();
		} 
		// A plain if instead of else-if still acts on at most one branch, since v is a single
		// view.
		if (v ==moreBtn) {
			// Built with the plain constructor because AddFragment reads no arguments.
			AddFragment addFragment = new AddFragment();
			controller.pushFragment(addFragment);
		}
	}

}
