package com.rallerel.marathon.personel.signUp;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.MainActivity;
import com.rallerel.marathon.event.MainFragment;
import com.rallerel.marathon.widget.residemenu.ResideMenu;
import com.wisdom_china.masaike.R;

/**
 * 报名入口：把赛事列表（MainFragment）作为子 fragment 放进自己的容器，之后的报名步骤由
 * MainFragment 推入主容器。
 */
public class SignUpFragment extends ActionBarFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_signup, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleview.setText("报名");
		moreBtn.setText("");
		// This screen has no right-hand action, so the button keeps neither text nor icon.
		moreBtn.setCompoundDrawables(null, null, null, null);
		// The child manager keeps the list across a trip back from a pushed screen, so it is added
		// only once.
		if (getChildFragmentManager().findFragmentById(R.id.signup_container) == null) {
			getChildFragmentManager().beginTransaction().add(R.id.signup_container, new MainFragment()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			// Back does not leave this screen. It opens the side menu from the left.
			MainActivity.resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
		}
	}

	/**
	 * MainActivity asks this first on back: a child step on the child back stack is popped here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// MainActivity keeps asking after this screen has left the back stack.
		if (!isAdded()) {
			return false;
		}
		FragmentManager fm = getChildFragmentManager();
		// Any other key, or back with an empty child stack, returns false and leaves the key to
		// MainActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK && fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
			return true;
		}
		return false;
	}
}
