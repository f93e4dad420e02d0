/*
 * Shows and edits the signed-in user's profile: avatar, nickname, phone, gender, height, weight
 * and tags. onViewCreated fills the views from values stored under the "login" group and wires the
 * fields to onClick, which either pushes an editing fragment or opens a bottom wheel dialog. Each
 * dialog's OK button writes the picked value into its TextView and then calls saveprofile, which
 * reads that text back, posts it, and on success stores the server's value into the same "login"
 * group. Avatar changes go through HeadImageManager: onClick creates it, onActivityResult forwards
 * results to it, and onHeadImgFinish uploads the chosen file.
 */
package com.rallerel.marathon.personel.personelInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.controller.cache.FileManager;
import com.rallerel.marathon.controller.cache.HeadImageManager;
import com.rallerel.marathon.controller.model.TagType;
import com.rallerel.marathon.controller.model.UserInfo;
import com.rallerel.marathon.http.HttpResClient;
import com.rallerel.marathon.widget.CircularImage;
import com.rallerel.marathon.widget.CommonViewGroup;
import com.rallerel.marathon.widget.wheel.OnWheelScrollListener;
import com.rallerel.marathon.widget.wheel.WheelView;
import com.rallerel.marathon.widget.wheel.adapters.AbstractWheelTextAdapter;
import com.rallerel.marathon.widget.wheel.adapters.ArrayAdapter;
import com.rallerel.marathon.widget.wheel.adapters.NumericAdapter;
import com.wisdom_china.masaike.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * Registered as the click listener for the profile views and as the avatar manager's finish
 * listener, so onClick and onHeadImgFinish are the entry points for user edits.
 */
public class PersonelInfoFragment extends ActionBarFragment implements HeadImageManager.OnHeadImageManagerFinish,
		View.OnClickListener {
	@InjectView(R.id.viewGroup)
	private CommonViewGroup viewGroup;
	@InjectView(R.id.headChange)
	private TextView headChange;
	@InjectView(R.id.cover_user_photo)
	private CircularImage headImageView;
	@InjectView(R.id.phoneNumber)
	private TextView phoneNumber;
	@InjectView(R.id.password)
	private TextView passwordView;
	@InjectView(R.id.cname)
	private TextView cnameView;
	@InjectView(R.id.gender)
	private TextView genderView;
	@InjectView(R.id.tag)
	private TextView tagView;
	@InjectView(R.id.height)
	private TextView heightView;
	@InjectView(R.id.weight)
	private TextView weightView;
	/**
	 * Created anew on each avatar-change click; onActivityResult and onHeadImgFinish use whichever
	 * instance was created last.
	 */
	private HeadImageManager headImageManager;
	private UserInfo userInfo;
	private NumericAdapter mAdapter, dmAdapter, cmAdapter,tenAdapter, //
			hundredAdapter, unitAdapter;
	private ArrayAdapter munitAdpter, cmunitAdpter,kgunitAdpter;
	/**
	 * Shared by all picker dialogs; each opening overwrites it, and the OK and cancel listeners
	 * dismiss whatever dialog it holds at that moment.
	 */
	private Dialog dialog;
	private File file;
	/**
	 * Set true while a gender wheel scrolls and false when it stops; the listeners in onClick and
	 * createDialog both write it.
	 */
	private Boolean scrolling = false;
	private static final int CHANGED = 0x10;
	private int mCurYear = 80, mCurMonth = 5, mCurDay = 14;
	/**
	 * Height and weight as strings from stored login data, or the defaults "175" and "75"; the
	 * pickers parse them into wheel positions.
	 */
	private String height,weight,age;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_myinfo, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleview.setText("个人资料");
		Drawable drawable = getResources().getDrawable(R.drawable.back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 设置边界

		backButton.setCompoundDrawables(drawable, null, null, null);// 画在左边

		moreBtn.setText("");
		moreBtn.setCompoundDrawables(null, null, null, null);

		headImageView.setImageResource(R.drawable.face);
		backButton.setOnClickListener(this);
		headChange.setOnClickListener(this);
		phoneNumber.setOnClickListener(this);
		passwordView.setOnClickListener(this);
		cnameView.setOnClickListener(this);
		genderView.setOnClickListener(this);
		heightView.setOnClickListener(this);
		weightView.setOnClickListener(this);
		tagView.setOnClickListener(this);
		
		// All values come from the "login" storage group and are checked with Strings.notEmpty
		// before use.
		final String logosrc = (String) shareManager.loadObject("login", "avatar");// 头像地址
		final String mobile = (String) shareManager.loadObject("login", "mobile");// 电话号码
		final String uname = (String) shareManager.loadObject("login", "uname");// 昵称
		final String sex = (String) shareManager.loadObject("login", "sex");// 性别
		height = (String) shareManager.loadObject("login", "height");// 身高
		weight = (String) shareManager.loadObject("login", "weight");// 体重
		
		final String user_tag = (String) shareManager.loadObject("login", "user_tag");
		// Nothing is filled when uid is null, leaving the placeholder face image set above.
		if (uid != null) {
			if (Strings.notEmpty(logosrc)) {
				File cacheDir = new FileManager().getCacheDir(FileManager.CACHE_IMAGE);
				// The cache file is named after the last path segment of the avatar URL, e.g. a
				// URL ending in /a/b.jpg maps to b.jpg in the image cache directory.
				File imgeFile = new File(cacheDir, logosrc.substring(logosrc.lastIndexOf("/") + 1));
				if (imgeFile.exists()) {
					// A cached copy is decoded directly from disk; otherwise ImageLoader fetches
					// the URL into the view.
					byte[] data = fileManager.readFile(imgeFile);
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					headImageView.setImageBitmap(bitmap);
				} else {
					ImageLoader.getInstance().displayImage(logosrc, headImageView);
				}
			}
			if (Strings.notEmpty(uname)) {
				cnameView.setText(uname);
			} else {
				cnameView.setText("未登录");
			}
			if (Strings.notEmpty(mobile)) {
				phoneNumber.setText(mobile);
			} else {
				phoneNumber.setText("");
			}
			if (Strings.notEmpty(sex)) {
				genderView.setText(sex);
			} else {
				genderView.setText("");
			}
			if(Strings.notEmpty(height)){
				heightView.setText(height);
			}else{
				// Defaults are written into the fields as well as the views, because the height
				// and weight pickers parse these fields with Integer.valueOf.
				heightView.setText("175");
				height = "175";
			}
			if(Strings.notEmpty(weight)){
				weightView.setText(weight);
			}else{
				weightView.setText("75");
				weight = "75";
			}
			// Log.e rejects a null message, and user_tag is null when no tag list was stored.
			Log.e("user_tag", user_tag + "");
			if (Strings.notEmpty(user_tag)) {
				// The stored tags are a comma-separated list of tag ids, e.g. "3,7" gives two tag
				// views.
				String[] tags = user_tag.split(",");
				if (tags.length > 0) {
					addChildView(viewGroup, tags);
				}
			}
		}
	}
	/**
	 * 根据标签ID加载标签视图
	 * 
	 * @param vg
	 * @param tags
	 */
	public void addChildView(CommonViewGroup vg, String[] tags) {
		// Each id becomes one bordered TextView appended to vg in order; an id unknown to TagType
		// still gets a view, but with no text and the default colour from getTextView.
		if (vg != null) {
			for (int i = 0; i < tags.length; i++) {
				TextView textView = getTextView(i);
				TagType tagType = TagType.findByTagId(tags[i]);
				if (tagType != null) {
					textView.setText(tagType.tagName);
					textView.setTextColor(getResources().getColor(R.color.black));
				}
				Log.e("标签ID", tags[i]);
				vg.addView(textView);
			}
		}
	}
	@SuppressLint("ResourceAsColor")
	private TextView getTextView(int i) {
		TextView textView = new TextView(getActivity());
		// The view id is the tag's position in the array, and clicks reach onClick, where no
		// branch matches a tag view, so tapping one has no effect.
		textView.setId(i);
		textView.setOnClickListener(this);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setPadding(20, 5, 20, 5);
		textView.setTextColor(getResources().getColor(R.color.radio_text_color));
		textView.setBackgroundResource(R.drawable.textview_border);
		return textView;
	}
	@Override
	public void onClick(View v) {
		// Views are matched by identity; the phoneNumber branch is empty, so tapping the number
		// does nothing.
		if (v == backButton) {
			getActivity().onBackPressed();
		} else if (v == headChange) {
			// The avatar flow starts here: the manager gets this fragment as its finish listener
			// and shows its picker dialog; results come back through onActivityResult.
			headImageManager = new HeadImageManager(this);
			headImageManager.showAvatarDialog(getActivity());

		} else if (v == phoneNumber) {

		} else if (v == passwordView) {
			controller.pushFragment(new UpdatePwdFragment());
		} else if (v == cnameView) {
			controller.pushFragment(new UpdateCnameFragment());
		} else if (v == genderView) {
			// Gender picker: a one-row wheel over GenderAdapter; OK shows the chosen label and
			// saves it as "sex".
			dialog = controller.createAppDialog(R.layout.genderwheel, R.style.AvatarDialog, Gravity.BOTTOM);
			final WheelView wheelView = (WheelView) dialog.findViewById(R.id.gender);
			TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
			final TextView okbtn = (TextView) dialog.findViewById(R.id.ok);
			TextView titleView = (TextView) dialog.findViewById(R.id.title);
			titleView.setText("性别");
			wheelView.setVisibleItems(1);
			wheelView.setViewAdapter(new GenderAdapter(controller.context));
			wheelView.addScrollingListener(new OnWheelScrollListener() {

				@Override
				public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					scrolling = false;
				}
			});
			dialog.show();

			okbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// A fresh GenderAdapter is used only to map the wheel index to its label;
					// index 0 gives 男 and 1 gives 女, which saveprofile turns into 1 and 2.
					genderView.setText(new GenderAdapter(getActivity()).getItemText(wheelView.getCurrentItem()));
					
					saveprofile("sex");
					dialog.dismiss();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		} else if(v == heightView){
			// Height picker reuses the date wheel layout: the year, month and day wheels act as
			// metre, decimetre and centimetre digits, and both unit wheels are shown.
			dialog = controller.createAppDialog(R.layout.datewheel, R.style.AvatarDialog, Gravity.BOTTOM);

			final WheelView mView = (WheelView) dialog.findViewById(R.id.year);
			final WheelView dmView = (WheelView) dialog.findViewById(R.id.month);
			final WheelView cmView = (WheelView) dialog.findViewById(R.id.day);
			TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
			final TextView okbtn = (TextView) dialog.findViewById(R.id.ok);
			TextView titleView = (TextView) dialog.findViewById(R.id.title);
			final WheelView munitView = (WheelView) dialog.findViewById(R.id.mUnit);
			final WheelView cmunitView = (WheelView) dialog.findViewById(R.id.cmUnit);
			munitView.setVisibility(View.VISIBLE);
			cmunitView.setVisibility(View.VISIBLE);
			titleView.setText("身高");
			mView.setVisibleItems(5);
			dmView.setVisibleItems(5);
			cmView.setVisibleItems(5);
			mAdapter = new NumericAdapter(getActivity(), 1, 2, 1);
			mView.setViewAdapter(mAdapter);
			// The index arithmetic relies on item i showing the adapter's minimum plus i. For
			// height "175": 175/100-1 = 0 selects 1 on the metre wheel, while 175%100/10 = 7 and
			// 175%100%10 = 5 select 7 and 5.
			mView.setCurrentItem(Integer.valueOf(height)/100-1);
			dmAdapter = new NumericAdapter(getActivity(), 0, 9, 5);
			dmView.setViewAdapter(dmAdapter);
			dmView.setCurrentItem(Integer.valueOf(height)%100/10);
			
			cmAdapter = new NumericAdapter(getActivity(), 0, 9, 5);
			cmView.setViewAdapter(cmAdapter);
			cmView.setCurrentItem(Integer.valueOf(height)%100%10);
			final String[] munit = { "米" }; 
			munitAdpter = new ArrayAdapter(getActivity(), munit, 0) ;
			final String[] cmunit ={ "厘米"};
			cmunitAdpter =  new ArrayAdapter(getActivity(), cmunit, 0) ;
			munitView.setViewAdapter(munitAdpter);
			cmunitView.setViewAdapter(cmunitAdpter);;
			dialog.show();

			okbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The three digit labels are concatenated, so wheels at 1, 7, 5 give "175";
					// the first wheel only offers 1 and 2, which limits height to 100 to 299.
					heightView.setText(""+mAdapter.getItemText(mView.getCurrentItem())+
							dmAdapter.getItemText(dmView.getCurrentItem())+
							cmAdapter.getItemText(cmView.getCurrentItem())
							);					
					saveprofile("height");
					dialog.dismiss();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}else if(v == weightView){
			
			// Weight picker reuses the same layout as hundreds, tens and units digits, hiding the
			// metre label and putting the kilogram label on the cm unit wheel.
			dialog = controller.createAppDialog(R.layout.datewheel, R.style.AvatarDialog, Gravity.BOTTOM);

			final WheelView hundredView = (WheelView) dialog.findViewById(R.id.year);
			final WheelView tenView = (WheelView) dialog.findViewById(R.id.month);
			final WheelView unitView = (WheelView) dialog.findViewById(R.id.day);
			TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
			final TextView okbtn = (TextView) dialog.findViewById(R.id.ok);
			TextView titleView = (TextView) dialog.findViewById(R.id.title);
			final WheelView munitView = (WheelView) dialog.findViewById(R.id.mUnit);
			final WheelView cmunitView = (WheelView) dialog.findViewById(R.id.cmUnit);
			munitView.setVisibility(View.GONE);
			cmunitView.setVisibility(View.VISIBLE);
			titleView.setText("体重");
			hundredView.setVisibleItems(5);
			tenView.setVisibleItems(5);
			unitView.setVisibleItems(5);
			hundredAdapter = new NumericAdapter(getActivity(), 0, 2, 1);
			hundredView.setViewAdapter(hundredAdapter);
			// For weight "75": 75/100 = 0 selects 0 on the hundreds wheel, whose range is 0 to 2,
			// then 75%100/10 = 7 and 75%100%10 = 5 select the tens and units.
			hundredView.setCurrentItem(Integer.valueOf(weight)/100);
			tenAdapter = new NumericAdapter(getActivity(), 0, 9, 5);
			tenView.setViewAdapter(tenAdapter);
			tenView.setCurrentItem(Integer.valueOf(weight)%100/10);
			
			unitAdapter = new NumericAdapter(getActivity(), 0, 9, 5);
			unitView.setViewAdapter(unitAdapter);
			unitView.setCurrentItem(Integer.valueOf(weight)%100%10);
			final String[] kgunit ={ "公斤"};
			kgunitAdpter =  new ArrayAdapter(getActivity(), kgunit, 0) ;
			cmunitView.setViewAdapter(kgunitAdpter);;
			dialog.show();

			okbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A zero hundreds digit is dropped so 0, 7, 5 shows "75" rather than "075"; 1,
					// 2, 0 shows "120".
					if(hundredAdapter.getItemText(hundredView.getCurrentItem()).equals("0")){//如果百位为零
						weightView.setText(""+
								tenAdapter.getItemText(tenView.getCurrentItem())+
								unitAdapter.getItemText(unitView.getCurrentItem())
								);
					}else{
						weightView.setText(""+hundredAdapter.getItemText(hundredView.getCurrentItem())
								+tenAdapter.getItemText(tenView.getCurrentItem())+
								unitAdapter.getItemText(unitView.getCurrentItem())
								);
					}
									
					saveprofile("weight");
					dialog.dismiss();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
		}else if(v == tagView){
			controller.pushFragment(new SetTagFragment());
		}

	}
	/**
	 * Updates the days wheel. Needs to be called when the months or years
	 * wheels are scrolled
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day) {
		// The year wheel index is an offset from the current year and the month index is
		// Calendar's zero-based month, so getActualMaximum gives that month's length.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new NumericAdapter(getActivity(), 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1));
		// The previous day is clamped to the new month length: day index 30, the 31st, in a 30-day
		// month becomes day 30, index 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are forwarded, so a cancelled pick leaves the avatar unchanged;
		// headImageManager is the one created by the last headChange click.
		if (resultCode == Activity.RESULT_OK) {
			headImageManager.onActivityResult(requestCode, data);
		}
	}

	@Override
	public void onHeadImgFinish() throws FileNotFoundException {
		controller.showProgress("更新头像中");
		// Only the file name, not the full path, is stored under personelInfo/headImage.
		String filePath = headImageManager.getmImageFile().getAbsolutePath();
		String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		shareManager.storageObject(fileName, "personelInfo", "headImage");
		InputStream is = null;
		try {
			is = new FileInputStream(headImageManager.getmImageFile());
			// The upload sends the chosen file with the stored OAuth token pair; the progress
			// shown above is closed in both the success and failure callbacks.
			HttpResClient.saveAvatar(oauth_token, oauth_token_secret, headImageManager.getmImageFile(),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
							super.onSuccess(statusCode, headers, object);
							// Status 1 means the upload was accepted; any other status just closes
							// the progress with no message.
							int result = Integer.parseInt(object.optString("status"));
							if (result == 1) {
								JSONObject jsonObject = object.optJSONObject("data");
								// The server's "middle" avatar URL has its backslashes removed
								// before it replaces the stored login avatar, so the next
								// onViewCreated looks up the new URL.
								String headsrc = jsonObject.optString("middle").replace("\\", "");
								Bitmap bitmap = BitmapFactory.decodeFile(headImageManager.getmImageFile()
										.getAbsolutePath());
								shareManager.storageObject(headsrc, "login", "avatar");
								if (bitmap != null) {
									headImageView.setImageBitmap(bitmap);
									// The new URL is sent to mHandler as message what 1 under key
									// "headsrc", but only when the local file could be decoded.
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putString("headsrc", headsrc);
									msg.setData(bundle);
									msg.what = 1;
									mHandler.sendMessage(msg);
								}
							}
							controller.closeProgress();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, e, errorResponse);
							Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
							controller.closeProgress();
						}
					});
			// The cached UserInfo entry gets the local file path right after the upload request is
			// issued, not in the success callback, so it changes whatever the upload result.
			if (uid != null) {
				if (UserInfo.findPerson(uid) != null) {
					UserInfo.findPerson(uid).headsrc = headImageManager.getmImageFile().getAbsolutePath();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally so it is released even when the upload call throws.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * creates dialog with wheel picker
	 * 
	 * @param title
	 *            dialog title
	 * @param view
	 *            view that receives the picked value
	 */
	private void createDialog(String title, final View view) {
		// Only genderView gets an adapter and a result; for any other view the wheel has no
		// adapter and OK just closes the dialog. Unlike the gender branch of onClick, OK here does
		// not call saveprofile.
		dialog = controller.createAppDialog(R.layout.genderwheel, R.style.AvatarDialog, Gravity.BOTTOM);
		final WheelView wheelView = (WheelView) dialog.findViewById(R.id.gender);
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView okbtn = (TextView) dialog.findViewById(R.id.ok);
		wheelView.setVisibleItems(1);
		if (view == genderView) {
			wheelView.setViewAdapter(new GenderAdapter(getActivity()));
		}
		wheelView.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
			}
		});
		dialog.show();
		okbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (view == genderView) {
					genderView.setText(new GenderAdapter(getActivity()).getItemText(wheelView.getCurrentItem()));
				}
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Two-item wheel adapter whose item order fixes which index means which gender label.
	 */
	private class GenderAdapter extends AbstractWheelTextAdapter {
		private String[] gender = new String[] { "男", "女" };

		protected GenderAdapter(Context context) {
			// Each row inflates country_layout and puts the text into its country_name view at
			// size 21.
			super(context, R.layout.country_layout, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
			setTextSize(21);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return gender.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return gender[index];
		}
	}
	/**
	 * Sends one changed field with the OAuth pair; type must be "sex", "height" or "weight", and
	 * any other value posts only the tokens. The value is read from the TextView the picker just
	 * set, so it must be called after setText.
	 */
	private void saveprofile(final String type) {
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		if(type.equals("sex")){
			// Gender labels map to 1 and 2; any other text, such as an empty view, sends 0.
			int sexid = 0;
			if(genderView.getText().toString().equals("男")){
				sexid = 1;
			}else if(genderView.getText().toString().equals("女")){
				sexid = 2;
			}
			params.put("sex",sexid);
			
		}else if(type.equals("height")){
			params.put("height",heightView.getText().toString());
		}else if(type.equals("weight")){
			params.put("weight",weightView.getText().toString());
		}
		Log.e("saveprofile", params.toString());
		HttpResClient.saveprofile(params, new JsonHttpResponseHandler() {
			@Override
			 public void onSuccess(int statusCode, Header[] headers,JSONObject object) {
				super.onSuccess(statusCode, headers, object);
				// Status 1 means success; any other status shows the server's "info" text as a
				// toast.
				int result = Integer.parseInt(object.optString("status"));
				switch (result) {
				case 1:
					JSONObject jsonObject = object.optJSONObject("data");
					if(type.equals("sex")){
						// The stored sex is the label, not the code, because onViewCreated shows
						// it directly; a returned code other than 1 or 2 stores nothing.
						if(jsonObject.optString(type).equals("1")){
							shareManager.storageObject("男", "login", type);
						}else if(jsonObject.optString(type).equals("2")){
							shareManager.storageObject("女", "login", type);
						}
					}else{
						// Height and weight are stored as the server returns them, so
						// onViewCreated shows the saved value next time.
						shareManager.storageObject(jsonObject.optString(type), "login", type);
					}
					
					Toast.makeText(getActivity(), "信息修改成功", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT).show();
					break;
				}
				controller.closeProgress();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
				controller.closeProgress();
				// On a network failure the user is also sent back out of this screen.
				getActivity().onBackPressed();
			}
		});
	}

}
