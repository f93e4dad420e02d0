/*
 * Lets the user change their password from the old one, a new one and a confirmation. onClick
 * checks the inputs in a fixed order and shows a toast for the first rule that fails; only when
 * all pass does updatePsd send the old and new passwords with the session tokens. Both callbacks
 * return early once the fragment is no longer attached. A status of 1 hides the keyboard and
 * closes the screen.
 */
package com.rallerel.marathon.personel.personelInfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.http.HttpResClient;
import com.wisdom_china.masaike.R;

import org.apache.http.Header;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 修改密码
 *
 */
public class UpdatePwdFragment extends ActionBarFragment {

	@InjectView(R.id.update)
	private Button updatebtn;
	@InjectView(R.id.oldPsd)
	private EditText oldPsd;
	@InjectView(R.id.newPsd)
	private EditText newPsd;
	@InjectView(R.id.psd_again)
	private EditText psd_again;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.myinfo_pwd, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		titleview.setText("修改密码");
		Drawable drawable = getResources().getDrawable(R.drawable.back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		backButton.setCompoundDrawables(drawable, null, null, null);
		backButton.setOnClickListener(this);
		moreBtn.setText("");
		moreBtn.setCompoundDrawables(null, null, null, null);
		updatebtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			View view = getActivity().getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			getActivity().onBackPressed();
		}else if(v==updatebtn){
			// The checks run in this order and stop at the first failure, so each toast names only
			// one problem.
			if(oldPsd.getText().toString().equals("")){
				Toast.makeText(getActivity(), "旧密码不能为空", Toast.LENGTH_SHORT).show();
			}else if(oldPsd.getText().toString().trim().length()>= 0&&oldPsd.getText().toString().trim().length()<5||oldPsd.getText().toString().trim().length()>16){
				Toast.makeText(getActivity(), "旧密码位数不对", Toast.LENGTH_SHORT).show();
			}else if(psd_again.getText().toString().trim().length()>= 0&&psd_again.getText().toString().trim().length()<5||psd_again.getText().toString().trim().length()>16){
				Toast.makeText(getActivity(), "新密码位数不对", Toast.LENGTH_SHORT).show();
			}else if(!psd_again.getText().toString().equals(newPsd.getText().toString())){
				Toast.makeText(getActivity(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			}else{
				// The untrimmed old and new passwords are the ones sent.
				updatePsd(oauth_token,oauth_token_secret,oldPsd.getText().toString(),newPsd.getText().toString());
			}
			
		}
	}

	private void updatePsd(String oauth_token, String oauth_token_secret, String oldpassword,
			String password){
			// No progress indicator is shown, so the user gets no feedback until a callback shows
			// its toast.
			HttpResClient.savePasswd(oauth_token, oauth_token_secret, oldpassword, password,new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						org.json.JSONObject object) {
					super.onSuccess(statusCode, headers, object);
					// An answer that comes after the user has left the screen is dropped.
					if (!isAdded()) {
						return;
					}
					int result = Integer.parseInt(object.optString("status"));
					switch(result){
					
					case 1:
						// The server's "info" text is shown on success as well as on rejection.
						Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT).show();
						
						View view = getActivity().getWindow().peekDecorView();
						if (view != null) {
							InputMethodManager inputmanger = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
						getActivity().onBackPressed();
						
						break;
					default :
						Toast.makeText(getActivity(), object.optString("info"), Toast.LENGTH_SHORT).show();
						break;
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable e, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, e, errorResponse);
					// Same guard as in onSuccess: getActivity() can be null once the fragment is
					// detached.
					if (!isAdded()) {
						return;
					}
					//获取数据失败
					Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
				}
			});
	}
	

}
