/*
 * Lets the user change their nickname. A text watcher shows how many of 20 characters remain as
 * the user types. Submit checks the trimmed length and calls saveprofile, which posts the name
 * with the session tokens. On a status of 1 the name is stored locally under "login"/"uname",
 * passed to the shared handler and the screen closes with the keyboard hidden. A network failure
 * also closes the screen.
 */
package com.rallerel.marathon.personel.personelInfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.http.HttpResClient;
import com.wisdom_china.masaike.R;

import org.apache.http.Header;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 修改昵称
 *
 */
public class UpdateCnameFragment extends ActionBarFragment {

	@InjectView(R.id.cname)
	private EditText cnameView;//昵称
	/**
	 * Shows how many characters remain out of the 20 allowed.
	 */
	@InjectView(R.id.textnum)
	private TextView textnumView;//限制剩余字符
	@InjectView(R.id.submit)
	private TextView submit;//提交
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.myinfo_cname, container, false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		titleview.setText("修改昵称");
		Drawable drawable = getResources().getDrawable(R.drawable.back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		backButton.setCompoundDrawables(drawable, null, null, null);
		backButton.setOnClickListener(this);
		// The right-hand action bar button is blanked; its click branch in onClick does nothing.
		moreBtn.setText("");
		moreBtn.setCompoundDrawables(null, null, null, null);
		
		submit.setOnClickListener(this);
		cnameView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Remaining count is 20 minus the current length, not clamped here: 7 characters
				// give 13 and 23 characters give -3.
				textnumView.setText("还可以输入" + (20 - s.length()) + "个字符");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			// The keyboard is hidden before leaving so it does not stay open over the previous
			// screen.
			View view = getActivity().getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			getActivity().onBackPressed();
		} else if(v== moreBtn){
			
		}else if(v==submit){
			// The trimmed name must be 5 to 20 characters long: "abcd" is rejected and "abcde"
			// passes.
			if (cnameView.getText().toString().trim().length() < 5
							|| cnameView.getText().toString().trim()
									.length() > 20) {
						Toast.makeText(getActivity(), "用户昵称的长度在6-20之间",
								Toast.LENGTH_SHORT).show();
					} else {
						// The untrimmed text is sent, so leading or trailing spaces go to the
						// server as typed.
						saveprofile(cnameView.getText().toString());
					}
		}

	}
	/**
	 * 修改昵称
	 */
	private void saveprofile(final String uname){
		RequestParams params = new RequestParams();
		params.put("oauth_token", oauth_token);
		params.put("oauth_token_secret", oauth_token_secret);
		params.put("uname", uname);
		HttpResClient.saveprofile(params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject object) {
				super.onSuccess(statusCode, headers, object);
				int result = Integer.parseInt(object.optString("status"));
				switch(result){
				case 1:
					Toast.makeText(getActivity(), "昵称修改成功", Toast.LENGTH_SHORT).show();
					/**展示*/
					Message msg = new Message();
					Bundle bundle=new Bundle();
					bundle.putString("uname", uname);
					shareManager.storageObject(uname, "login", "uname");
					msg.setData(bundle);
					msg.what = 2;
					mHandler.sendMessage(msg);
					
					View view = getActivity().getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					getActivity().onBackPressed();
					
					break;
				default:
					Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT).show();
					break;
				}
				// Runs after either status branch, so the progress indicator is closed in both
				// cases.
				controller.closeProgress();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				// 获取数据失败
				Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
				controller.closeProgress();
				// Unlike a rejected status, a failed request also leaves the screen.
				getActivity().onBackPressed();
			}
		});
		
	}
	
	
}
