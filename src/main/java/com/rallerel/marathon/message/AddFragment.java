/*
 * Builds the "add" screen: it inflates its layout, reuses the title bar that ActionBarFragment
 * provides, and sends clicks from the back button and the five option views to a single onClick.
 * The back button hands control to the activity's back handling. The two search options each push
 * an AddByFragment. Both use the same search layout and differ only in the title passed in.
 */
package com.rallerel.marathon.message;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.marathon.ActionBarFragment;
import com.wisdom_china.masaike.R;

import roboguice.inject.InjectView;

/**
 * Relies on ActionBarFragment for titleview, backButton, moreBtn and controller, and overrides its
 * onClick so the listeners set here land in one method.
 */
public class AddFragment extends ActionBarFragment {
	@InjectView(R.id.recommend)
	private TextView recommendView;

	@InjectView(R.id.findgroup)
	private TextView groupView;
	
	@InjectView(R.id.byPhone)
	private TextView byPhoneView;

	@InjectView(R.id.byWeiXin)
	private TextView byWeiXinView;
	
	@InjectView(R.id.createGroup)
	private TextView createView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.message_add, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The inherited title-bar fields and the injected option views are used only after this
		// call, so it stays first.
		super.onViewCreated(view, savedInstanceState);
		titleview.setText("添加");
		// setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
		// the drawable's minimum size first.
		Drawable leftdrawable = getResources().getDrawable(R.drawable.back);  
		leftdrawable.setBounds(0, 0, leftdrawable.getMinimumWidth(), leftdrawable.getMinimumHeight());  
		backButton.setCompoundDrawables(leftdrawable,null,null,null);  
		backButton.setOnClickListener(this);
		Drawable rightdrawable = getResources().getDrawable(R.drawable.add_friend);  
		rightdrawable.setBounds(0, 0, rightdrawable.getMinimumWidth(), rightdrawable.getMinimumHeight());  
		// Clearing both the icon and the text leaves the right title button blank on this screen,
		// though it still gets a listener below.
		moreBtn.setCompoundDrawables(null,null, null,null);  
		moreBtn.setText("");
		moreBtn.setOnClickListener(this);
		// Each option passes this as its listener, so every tap goes to onClick below, which tells
		// them apart by identity.
		recommendView.setOnClickListener(this);
		groupView.setOnClickListener(this);
		byPhoneView.setOnClickListener(this);
		byWeiXinView.setOnClickListener(this);
		createView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The views are compared with == because the listener receives the same instances that
		// were injected and inherited.
		if (v == backButton) {
			this.getActivity().onBackPressed();
		} else if (v == moreBtn) {

		} else if (v == recommendView) {
			// The friend search and the group search share message_add_search; only the title
			// string passed to newInstance differs.
			AddByFragment addByFragment = AddByFragment.newInstance(R.layout.message_add_search, "找朋友");
			controller.pushFragment(addByFragment);
		} else if (v == groupView) {
			AddByFragment addByFragment = AddByFragment.newInstance(R.layout.message_add_search, "找跑团");
			controller.pushFragment(addByFragment);
		} else if (v == byPhoneView) {
			
		} else if (v == byWeiXinView) {
			
		}
	}

}
