/*
 * Base fragment for screens that share the host activity's title bar. onCreate builds a Controller
 * for the host, copies login and event values from private preferences and the "login"
 * ShareManager store into public fields that subclasses read, and measures the display.
 * onViewCreated then finds the title bar buttons in the activity layout and routes their clicks to
 * onClick, which subclasses override. onKeyDown lets a subclass claim a key press before the
 * activity handles it.
 */
package com.rallerel.marathon;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.rallerel.marathon.controller.cache.FileManager;
import com.rallerel.marathon.controller.cache.ShareManager;
import com.rallerel.marathon.widget.CommonViewGroup;
import com.wisdom_china.masaike.R;

import roboguice.fragment.RoboFragment;

public abstract class ActionBarFragment extends RoboFragment implements View.OnClickListener
{
    protected TextView titleview;
    protected Button backButton;
    protected Button moreBtn;
    @Inject
	public Controller controller;
	public CommonViewGroup commonViewGroup;
    
	public FileManager fileManager;
	public ShareManager shareManager;

	public String mobile;
	public String uid;
	public String oauth_token;
	public String oauth_token_secret;
	public String verify;
	public double latitude;
	public double longitude;
	public DisplayMetrics dm;
	public String matchId;
	public int limit = 10;
	public int page = 1;
	public App myApp = null;
	public Handler mHandler=null;
	private Boolean isExit;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.controller = new Controller(getActivity());
		this.controller.activity = getActivity();
        myApp=(App)getActivity().getApplication();
        mHandler=myApp.getHandler();
		SharedPreferences pf=getActivity().getSharedPreferences("login", Activity.MODE_PRIVATE);
		// Missing preference values read as empty strings; the token and uid fields below come
		// from ShareManager and can be null instead.
		mobile=pf.getString("mobile", "");
		verify=pf.getString("verify", "");
		matchId=getActivity().getSharedPreferences("event", Activity.MODE_PRIVATE).getString("matchId", "");

		this.fileManager = new FileManager();
		this.shareManager = new ShareManager(getActivity());
		dm = getResources().getDisplayMetrics();
		oauth_token=(String) shareManager.loadObject("login", "oauth_token");
		oauth_token_secret=(String) shareManager.loadObject("login", "oauth_token_secret");
		uid=(String) shareManager.loadObject("login", "uid");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Looked up through the activity, not this fragment's view, so the activity layout must
		// contain these ids.
		this.backButton = (Button)getActivity().findViewById(R.id.title_bar_left_menu);
		this.titleview = (TextView) getActivity().findViewById(R.id.main_titleView);
		this.moreBtn = (Button)getActivity().findViewById(R.id.title_bar_right_menu);
		Drawable drawable= getResources().getDrawable(R.drawable.back);
		// setCompoundDrawables draws nothing without bounds, so the drawable is first sized to its
		// own minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		backButton.setCompoundDrawables(drawable, null, null, null);
		// Replaces any listener the activity set on this shared button, such as its menu opener,
		// so the current fragment's onClick decides what a left-button tap does.
		this.backButton.setOnClickListener(this);
		this.moreBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		
	}
	 /**
	  * Returning false leaves the key to the activity; a subclass returns true to consume it, and
	  * MainActivity asks the sign-up screen this way before handling back itself.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        return false;
	    }
}
