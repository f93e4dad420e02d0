/*
 * Settings screen: it fills the shared action bar from ActionBarFragment with its title, clears
 * the right button's text and icon, and shows the version string that MainActivity gives. The back
 * button opens the left side menu instead of leaving the screen.
 */
package com.rallerel.marathon.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.MainActivity;
import com.rallerel.marathon.widget.residemenu.ResideMenu;
import com.wisdom_china.masaike.R;

import roboguice.inject.InjectView;

/**
 * 设置：显示当前版本号。
 */
public class SettingFragment extends ActionBarFragment {
	@InjectView(R.id.version)
	protected TextView versionView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setting, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleview.setText("设置");
		moreBtn.setText("");
		moreBtn.setCompoundDrawables(null, null, null, null);
		// The cast assumes MainActivity hosts this fragment; any other host would throw
		// ClassCastException here.
		versionView.setText(((MainActivity) getActivity()).getVersion());
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			MainActivity.resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
		}
	}
}
