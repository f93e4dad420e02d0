/*
 * Main screen that hosts a side menu and swaps fragments in one container. onCreate keeps the
 * screen on, builds the menu with the training screen as first content, connects with a stored
 * token, warns when the stored login has expired, fetches tag categories to store locally and
 * opens login when no uid is stored. Each menu item shows its fragment by popping back to it or
 * adding it under a back stack name equal to its tag, and onKeyDown reads those names to decide
 * whether back leaves the app. A partial wake lock is held from the first onResume until
 * onDestroy.
 */
package com.rallerel.marathon;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rallerel.marathon.controller.cache.FileManager;
import com.rallerel.marathon.controller.cache.ShareManager;
import com.rallerel.marathon.controller.model.TagType;
import com.rallerel.marathon.controller.tools.MTLog;
import com.rallerel.marathon.entity.TagEntity;
import com.rallerel.marathon.event.MainFragment;
import com.rallerel.marathon.event.ServiceFragment;
import com.rallerel.marathon.find.FindFragment;
import com.rallerel.marathon.http.HttpResClient;
import com.rallerel.marathon.login.LoginActivity;
import com.rallerel.marathon.message.MessageFragment;
import com.rallerel.marathon.personel.MyFragment;
import com.rallerel.marathon.personel.myEvent.MyEventFragment;
import com.rallerel.marathon.personel.signUp.SignUpFragment;
import com.rallerel.marathon.setting.SettingFragment;
import com.rallerel.marathon.train.TrainFragment;
import com.rallerel.marathon.widget.residemenu.ResideMenu;
import com.rallerel.marathon.widget.residemenu.ResideMenuItem;
import com.wisdom_china.masaike.R;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.ContentView;

@ContentView(R.layout.activity_main)
public class MainActivity extends RoboFragmentActivity implements View.OnClickListener {
	private App myApp;
	private Boolean isExit = false;

    /**
     * Static so other classes can reach the menu; each onCreate builds a new one.
     */
    public  static ResideMenu resideMenu;
    public ResideMenuItem itemEvent;
    public ResideMenuItem itemEventService;
    public ResideMenuItem itemTrain;
    public ResideMenuItem itemSettings;
    public ResideMenuItem itemMyEvent;
    public ResideMenuItem itemLoginOut;
    public ResideMenuItem itemSignUp;
    public ResideMenuItem itemFind;
    public ResideMenuItem itemMessage;
    private Dialog dialog;
    @Inject
	Controller controller;
    public MainFragment mainFragment;
    public ServiceFragment serviceFragment;
    public TrainFragment trainFragment;
    public SettingFragment settingFragment;
    public MyFragment myFragment;
    public MessageFragment messageFragment;
    public FindFragment findFragment;
    public MyEventFragment myEventFragment;
    public SignUpFragment signUpFragment;
	public String headsrc;
	public ImageView headView;
	private LinearLayout toplayout;
	private String uname;
	
	private static ShareManager shareManager;
	public static FileManager fileManager;
	public PowerManager.WakeLock wakeLock;
	/**
	 * Set by onClick to the screen just chosen; onKeyDown compares it with signUpFragment so that
	 * screen can handle back first.
	 */
	private ActionBarFragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (App) getApplication();

		// Keeps the screen on while this window is shown; the wake lock taken in onResume
		// separately keeps the CPU running.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		shareManager = new ShareManager(this);
		// Stored in the manager field for onKeyDown, which reads the name of the top back stack
		// entry.
		manager = getSupportFragmentManager();
        fileManager = new FileManager();
        toplayout = (LinearLayout)findViewById(R.id.layout_top);
        // setUpMenu calls controller.addFragment before the assignment below, so it works with the
        // injected controller at that point.
        setUpMenu();
        SharedPreferences pref = getSharedPreferences("submitinfo", Context.MODE_PRIVATE);
		uname = pref.getString("uname", "");
        controller = new Controller(this);
        if (shareManager.loadObject("login", "rongyun_token") != null)
        {
        	myApp.Connet(((String) shareManager.loadObject("login", "rongyun_token")));
		}
        
        // An expired login (expiry stored in seconds) asks the user to log in again
        if (shareManager.loadObject("login", "expire") != null) {
        	// A stored value that is not a number makes parseLong throw here.
        	Long expire = Long.parseLong(shareManager.loadObject("login", "expire").toString());
        	Date curDate    =   new   Date(System.currentTimeMillis());
        	Log.e("MainActivity","login expire "+shareManager.loadObject("login", "expire").toString()+", now ms "+curDate.getTime());
        	// The clock is divided by 1000 to match the stored seconds; e.g. expire 1000 and now
        	// 1000500 ms gives 1000, and 1000 <= 1000 counts as expired.
        	if(expire == null|| expire <= (curDate.getTime()/1000))
        	{
        	   // The dialog stays up until its confirm button opens login; this activity is not
        	   // finished.
        	   final Dialog dialog = controller.createAppDialog(R.layout.failure_dialog);
        	   TextView submit = (TextView)dialog.findViewById(R.id.confirmBtn);
        	   dialog.show();
        	   submit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this,LoginActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				});
        	}
		}
      
        // The request is asynchronous; its handler fills the local tag table or shows a toast
        // later.
        getUserCategory();
        
		// Login opens when no uid is stored or the stored uid is empty; this activity stays
		// underneath.
		if (shareManager.loadObject("login", "uid") != null) {
			if (((String)shareManager.loadObject("login", "uid")).equals("")) {
				startLoginActivity();
			}
		}else {
			startLoginActivity();
		}
		
	
		getTrainByDate();
	}

	

	private void setUpMenu() {
		resideMenu = new ResideMenu(this);
		resideMenu.setBackground(R.drawable.menu_bg);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);
		resideMenu.setScaleValue(0.60f);
		FrameLayout ignored_view = (FrameLayout) findViewById(R.id.container);
		// Gestures on the content container and top bar are ignored by the menu, so swiping there
		// does not open it; onClick clears this list when it switches screens.
		resideMenu.addIgnoredView(ignored_view);
		LinearLayout ignored_view1 = (LinearLayout) findViewById(R.id.layout_top);
		resideMenu.addIgnoredView(ignored_view1);

		itemEvent= new ResideMenuItem(this, R.drawable.event, "报名");
		itemTrain = new ResideMenuItem(this, R.drawable.train, "训练");
		itemSettings= new ResideMenuItem(this, R.drawable.setting, "设置");
		itemMyEvent = new ResideMenuItem(this, R.drawable.user, "我的");
		itemSignUp = new ResideMenuItem(this,R.drawable.record, "报名");
		itemLoginOut = new ResideMenuItem(this,R.drawable.user, "退出");
		itemEventService = new ResideMenuItem(this, R.drawable.event, "赛事服务");
		itemFind = new ResideMenuItem(this, R.drawable.train, "发现");
		itemMessage = new ResideMenuItem(this, R.drawable.user, "消息");

		itemLoginOut.setOnClickListener(this);
		itemEvent.setOnClickListener(this);
		itemTrain.setOnClickListener(this);
		itemSettings.setOnClickListener(this);
		itemMyEvent.setOnClickListener(this);
		itemSignUp.setOnClickListener(this);
		itemEventService.setOnClickListener(this);
		itemFind.setOnClickListener(this);
		itemMessage.setOnClickListener(this);
		resideMenu.addMenuItem(itemTrain,ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemSignUp,ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemEventService,ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemFind,ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemMessage,ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemMyEvent,ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemSettings,ResideMenu.DIRECTION_LEFT);
		

		// Opens the menu from the title bar; a fragment extending ActionBarFragment replaces this
		// listener when its view is created.
		findViewById(R.id.title_bar_left_menu).setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
					}
				});
		
			// The first content is the training screen under tag trainFragment, which the training
			// item later finds by that tag.
			controller.addFragment(R.id.container,new TrainFragment(), "trainFragment");
		
	}

	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener(){
		@Override
		public void openMenu() {
		}

		@Override
		public void closeMenu() {
		}
	};

	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, but acquireWakeLock only takes a lock while none is held.
		acquireWakeLock();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
	}

	/**
	 * Each menu item follows one pattern: if a fragment with its tag exists, popBackStack with
	 * flags 0 removes the entries above its named entry and shows it again; otherwise a new one
	 * replaces the container and is added to the back stack under the same name as its tag, which
	 * onKeyDown depends on. The menu then closes and currentFragment is updated.
	 */
	@Override
	public void onClick(View view) {
		if (view == itemEvent) {
			toplayout.setVisibility(View.VISIBLE);
			FragmentManager fm = getSupportFragmentManager();
			MTLog.e("back stack entries: " + fm.getBackStackEntryCount());
			if(fm.findFragmentByTag("mainFragment")!=null){
				fm.popBackStack("mainFragment", 0);
			}else {			
				mainFragment = new MainFragment();
				// Clearing the ignored views lets swipes anywhere open the menu once a new screen
				// replaces the first one.
				resideMenu.clearIgnoredViewList();
				getSupportFragmentManager().beginTransaction().replace(R.id.container, mainFragment, "mainFragment").setTransitionStyle(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("mainFragment").commit();;
			}
			resideMenu.closeMenu();
			currentFragment = mainFragment;
		} else if (view == itemEventService) {
			toplayout.setVisibility(View.VISIBLE);
			FragmentManager fm = getSupportFragmentManager();
			MTLog.e("back stack entries: " + fm.getBackStackEntryCount());
			if(fm.findFragmentByTag("serviceFragment")!=null){
				fm.popBackStack("serviceFragment", 0);
			}else {			
				serviceFragment = new ServiceFragment();
				resideMenu.clearIgnoredViewList();
				getSupportFragmentManager().beginTransaction().replace(R.id.container, serviceFragment, "serviceFragment").setTransitionStyle(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("serviceFragment").commit();;
			}
			resideMenu.closeMenu();
			currentFragment = serviceFragment;
		} else if (view == itemTrain) {
			toplayout.setVisibility(View.VISIBLE);
			FragmentManager fm = getSupportFragmentManager();
			if(fm.findFragmentByTag("trainFragment")!=null){
				fm.popBackStack("trainFragment", 0);
			}else {			
				trainFragment = new TrainFragment();
				resideMenu.clearIgnoredViewList();
				getSupportFragmentManager().beginTransaction().replace(R.id.container, trainFragment, "trainFragment").setTransitionStyle(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("trainFragment").commit();;
			}
			resideMenu.closeMenu();
			currentFragment = trainFragment;
		} else if (view == itemSettings) {
			toplayout.setVisibility(View.VISIBLE);
			FragmentManager fm = getSupportFragmentManager();
			MTLog.e("back stack entries: " + fm.getBackStackEntryCount());
			if(fm.findFragmentByTag("settingFragment")!=null){
				fm.popBackStack("settingFragment", 0);
			}else {			
				settingFragment = new SettingFragment();
				resideMenu.clearIgnoredViewList();
				getSupportFragmentManager().beginTransaction().replace(R.id.container, settingFragment, "settingFragment").setTransitionStyle(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("settingFragment").commit();;
			}
			resideMenu.closeMenu();
			currentFragment = settingFragment;
		} else if (view == itemSignUp) {
			toplayout.setVisibility(View.VISIBLE);
			FragmentManager fm = getSupportFragmentManager();
			MTLog.e("back stack entries: " + fm.getBackStackEntryCount());
			// This item uses the tag and back stack name singUpFragment, and onKeyDown checks the
			// same spelling.
			if(fm.findFragmentByTag("singUpFragment")!=null){
				fm.popBackStack("singUpFragment", 0);
			}else {			
				signUpFragment = new SignUpFragment();
				resideMenu.clearIgnoredViewList();
				getSupportFragmentManager().beginTransaction().replace(R.id.container, signUpFragment, "singUpFragment").setTransitionStyle(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("singUpFragment").commit();;
			}
			resideMenu.closeMenu();
			currentFragment = signUpFragment;
		} else if (view == itemMyEvent) {
			toplayout.setVisibility(View.VISIBLE);
			FragmentManager fm = getSupportFragmentManager();
			MTLog.e("back stack entries: " + fm.getBackStackEntryCount());
			if(fm.findFragmentByTag("myFragment")!=null){
				fm.popBackStack("myFragment", 0);
			}else {			
				myFragment = new MyFragment();
				resideMenu.clearIgnoredViewList();
				getSupportFragmentManager().beginTransaction().replace(R.id.container, myFragment, "myFragment").setTransitionStyle(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("myFragment").commit();;
			}
			resideMenu.closeMenu();
			currentFragment = myEventFragment;
		} else if (view == itemFind) {
			toplayout.setVisibility(View.VISIBLE);
			FragmentManager fm = getSupportFragmentManager();
			if(fm.findFragmentByTag("findFragment")!=null){
				fm.popBackStack("findFragment", 0);
			}else {
				findFragment = new FindFragment();
				resideMenu.clearIgnoredViewList();
				getSupportFragmentManager().beginTransaction().replace(R.id.container, findFragment, "findFragment").setTransitionStyle(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("findFragment").commit();
			}
			resideMenu.closeMenu();
			currentFragment = findFragment;
		} else if (view == itemMessage) {
			toplayout.setVisibility(View.VISIBLE);
			FragmentManager fm = getSupportFragmentManager();
			if(fm.findFragmentByTag("messageFragment")!=null){
				fm.popBackStack("messageFragment", 0);
			}else {
				messageFragment = new MessageFragment();
				resideMenu.clearIgnoredViewList();
				getSupportFragmentManager().beginTransaction().replace(R.id.container, messageFragment, "messageFragment").setTransitionStyle(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("messageFragment").commit();
			}
			resideMenu.closeMenu();
			currentFragment = messageFragment;
		} else if (view == resideMenu.findViewById(R.id.cover_user_photo)) {
		     Intent intent = new Intent(MainActivity.this,LoginActivity.class);
			 startActivity(intent);
		} 
	}

	private long mExitTime;
	private FragmentManager manager;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = true;
		// Back is handled in order: close an open menu, let the sign-up screen consume it, then
		// decide by the top back stack entry's name; other keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (resideMenu.isOpened()) {
				resideMenu.closeMenu();
			} else if (currentFragment != null && currentFragment == signUpFragment && signUpFragment.onKeyDown(keyCode, event)) {
			} else if (manager.getBackStackEntryAt( manager.getBackStackEntryCount() - 1 ).getName() != null) {
				// On a top-level screen, back twice within two seconds exits the app
				if(manager.getBackStackEntryAt( manager.getBackStackEntryCount() - 1 ).getName().equals("myFragment")
						||manager.getBackStackEntryAt( manager.getBackStackEntryCount() - 1 ).getName().equals("messageFragment")
						||manager.getBackStackEntryAt( manager.getBackStackEntryCount() - 1 ).getName().equals("settingFragment")
						|| manager.getBackStackEntryAt( manager.getBackStackEntryCount() - 1 ).getName().equals("trainFragment")
						|| manager.getBackStackEntryAt( manager.getBackStackEntryCount() - 1 ).getName().equals("findFragment")
						|| manager.getBackStackEntryAt( manager.getBackStackEntryCount() - 1 ).getName().equals("mainFragment")
						|| manager.getBackStackEntryAt( manager.getBackStackEntryCount() - 1 ).getName().equals("singUpFragment")
						|| manager.getBackStackEntryAt( manager.getBackStackEntryCount() - 1 ).getName().equals("serviceFragment")){
					// mExitTime starts at 0, so the first press always shows the toast; e.g. a
					// press at t records t, a second at t+1500 ms exits, and one at t+2500 ms
					// shows the toast again.
					if ((System.currentTimeMillis() - mExitTime) > 2000) {
						Toast.makeText(MainActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
						mExitTime = System.currentTimeMillis();
					} else {
						// System.exit ends the whole process, not just this activity.
						System.exit(0);
					}
				}else {
					// A top entry with any other name is a nested screen: the top bar is shown
					// again and the default back behaviour pops it.
					toplayout.setVisibility(View.VISIBLE);
					onBackPressed();
				}
				
			} else {
				// An unnamed top entry gets the default back behaviour.
				onBackPressed();
			}
			
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		// Every back branch leaves handled true, so the system does no back handling of its own.
		return handled;
	}

	/**
	 * Fetches tag categories and stores each child as a TagType carrying its parent's id and
	 * title; status must parse as an integer, 1 means success, and any other value shows the
	 * response's info text.
	 */
	private void getUserCategory(){
		HttpResClient.getUserCategory(
					new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						int code = Integer.parseInt(response
								.optString("status"));
						switch (code) {
						case 1:
							JSONArray dataArray  = response
									.optJSONArray("data");
							for(int i=0;i<dataArray.length();i++){
								JSONObject category = dataArray.optJSONObject(i);
								JSONArray childArray = category.optJSONArray("child");
								for(int j=0;j<childArray.length();j++){
									TagType tagType = new TagType();
									TagEntity tagEntity = new TagEntity();
									tagEntity.parseJson(childArray.optJSONObject(j));
									tagEntity.tagTypeId=(category.optString("id"));
									tagEntity.tagTypeName=(category.optString("title"));
									// Duplicates are skipped by child title across all categories:
									// if two categories both list a child titled "5K", only the
									// first is saved.
									if(childArray.optJSONObject(j).optString("title")!=null&&
											TagType.findByTag(childArray.optJSONObject(j).optString("title"))==null
											){
										tagType = new TagType(tagEntity);
										tagType.save();
									} 	
										
								}
							}
							
							break;
						default:
							Toast.makeText(MainActivity.this,
									response.optString("info"),
									Toast.LENGTH_SHORT).show();
							
							break;
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// A failed request only shows a toast; nothing is retried and no tags are
						// stored.
						Toast.makeText(MainActivity.this,
								"网络不给力，请检查你的网络配置",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	private void getTrainByDate() {
	}
	
    /**
     * Returns versionName with a fixed prefix, or a string resource when package info cannot be
     * read; the local manager hides the FragmentManager field of the same name inside this method.
     */
    public String getVersion()
    {
        try
        {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            return "版本号:" + version;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return getString(R.string.can_not_find_version_name);
        }
    }
    
    private void startLoginActivity()
	{
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
    /**
     * The null check means repeated resumes hold at most one lock; a partial lock keeps the CPU
     * running while the screen may turn off.
     */
    private void acquireWakeLock()
    {
    	if (wakeLock == null)
    	{
    		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
    		wakeLock.acquire();
    	}
	}
    /**
     * Releases only a held lock and drops the reference, so the next acquireWakeLock creates a new
     * one.
     */
    private void releaseWakeLock()
    {
    	if (wakeLock != null && wakeLock.isHeld())
    	{
    		wakeLock.release();
    		wakeLock = null;
    	}
	}
}
