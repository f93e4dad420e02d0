/*
 * Shows one run group, passed in as a serialized GroupEntity, with its name, member count and
 * logo. The logo comes from a local cache file when one exists and from ImageLoader otherwise.
 * Clicks open member or ranking lists through ListFragment, or change the logo if the current uid
 * matches the group's uid. The quit button sends the creator to removeGroup and every other user
 * to quitGroup. Both post the oauth pair and the gid, and on status 1 also leave the RongIM group.
 */
package com.rallerel.marathon.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.rallerel.marathon.entity.GroupEntity;
import com.rallerel.marathon.http.HttpResClient;
import com.rallerel.marathon.widget.CircularImage;
import com.wisdom_china.masaike.R;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONObject;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * Implements OnHeadImageManagerFinish so that the HeadImageManager created on a logo tap can call
 * onHeadImgFinish once an image file is ready.
 */
public class GroupDetailFragment extends ActionBarFragment implements View.OnClickListener, HeadImageManager.OnHeadImageManagerFinish {

	@InjectView(R.id.headChange)
	private TextView headChange;
	/**
	 * Created only in the headChange branch of onClick, and onHeadImgFinish reads its file, so
	 * that callback depends on the click having come first.
	 */
	private HeadImageManager headImageManager;
	 //跑团成员
	@InjectView(R.id.member)
	private TextView memberView;
	 //跑团活动
	@InjectView(R.id.groupActivity)
	private TextView groupActivity;
	 // 跑团名称
	@InjectView(R.id.groupName)
	private TextView groupName;
	 //跑团简介
	@InjectView(R.id.groupIntor)
	private TextView groupIntor;
	 //跑团排行榜
	@InjectView(R.id.Ranking)
	private TextView Ranking;
	 // 查看验证消息
	@InjectView(R.id.yz)
	private TextView  yz;
	/**
	 * Tapping this view dissolves the group when the current user created it, and leaves the group
	 * otherwise.
	 */
	@InjectView(R.id.quitGroup)
	private  TextView quitGroup;
	// head image 
	@InjectView(R.id.cover_user_photo)
	private CircularImage headImageView;
	
	/**
	 * Read in onCreate from the arguments Bundle that newInstance fills, so a fragment recreated by
	 * the system has it again. onViewCreated and onClick dereference it.
	 */
	private GroupEntity groupEntity;
	
	/**
	 * The "group" key must match the one onCreate reads, and the entity must be Serializable for
	 * putSerializable.
	 */
	public static GroupDetailFragment newInstance(GroupEntity entity) {
		GroupDetailFragment groupDetailFragment = new GroupDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("group", entity);
		groupDetailFragment.setArguments(args);
		return groupDetailFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null for an instance not built through newInstance, and this line
		// would then throw a NullPointerException.
		groupEntity = (GroupEntity) getArguments().getSerializable("group");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.group_detail_info, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		titleview.setText("跑团详情");
		Drawable drawable = getResources().getDrawable(R.drawable.back);  
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
		backButton.setCompoundDrawables(drawable,null,null,null);  
		backButton.setOnClickListener(this);
		moreBtn.setText("");
		moreBtn.setCompoundDrawables(null, null, null, null);
		headChange.setOnClickListener(this);
		groupActivity.setOnClickListener(this);
		memberView.setOnClickListener(this);
		groupName.setOnClickListener(this);
		groupIntor.setOnClickListener(this);
		Ranking.setOnClickListener(this);
		yz.setOnClickListener(this);
		quitGroup.setOnClickListener(this);
		headChange.setOnClickListener(this);
		// A null or empty logo skips both branches, so the image view keeps whatever the layout
		// gives it.
		if (Strings.notEmpty(groupEntity.logo)) {
			File cacheDir = new FileManager().getCacheDir(FileManager.CACHE_IMAGE);
			// The cache file name is the text after the last '/', so a logo of img/g12.png looks
			// for g12.png; with no '/', lastIndexOf gives -1 and the whole string is used.
			File imgeFile = new File(cacheDir, groupEntity.logo.substring(groupEntity.logo.lastIndexOf("/") + 1));
			if (imgeFile.exists()) {
				byte[] data = fileManager.readFile(imgeFile);
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				headImageView.setImageBitmap(bitmap);
			
			} else {
				// On a cache miss ImageLoader loads the logo from the URL and sets it on the view
				// when it arrives.
				ImageLoader.getInstance().displayImage(groupEntity.logo, headImageView);
			}
		}
		memberView.setText(groupEntity.membercount); // 成员数量
		groupName.setText(groupEntity.name); // 跑团名字
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			this.getActivity().onBackPressed();
		} else if(v == moreBtn) {
			
		} else if (v == headChange) {				
			// uid is the signed-in user's id, inherited from ActionBarFragment; groupEntity.uid
			// must be non-null or equals throws before either branch runs.
			if(groupEntity.uid.equals(uid)) {
				headImageManager = new HeadImageManager(this);
				headImageManager.showAvatarDialog(getActivity());
			} else {
				Toast.makeText(getActivity(), "非本人创建跑团，不可修改信息", Toast.LENGTH_SHORT).show();
			}

		} else if (v == memberView){
			// Both the member list and the ranking list build the same ListFragment from a bundle
			// with "name" (the title) and "gid" keys; only the title differs.
			Bundle nBundle = new Bundle();
			nBundle.putString("name", "群团成员");
			nBundle.putString("gid", groupEntity.gid);
			ListFragment listFragment = ListFragment.newInstance(nBundle);
			controller.pushFragment(listFragment);
			
		} else if (v == groupActivity) {

		} else if (v == Ranking) {
			Bundle nBundle = new Bundle();
			nBundle.putString("name", "成员排行榜");
			nBundle.putString("gid", groupEntity.gid);
			ListFragment listFragment = ListFragment.newInstance(nBundle);
			controller.pushFragment(listFragment);
		} else if (v == yz) {
			
		} else if (v == quitGroup) {
			// Ownership decides the request: a matching uid calls removeGroup to dissolve the
			// group, anything else calls quitGroup to leave it.
			if(groupEntity.uid.equals(uid)) {
				removeGroup(groupEntity.gid);
			} else {
				quitGroup(groupEntity.gid);
			}		
		}
	}
	
	// 将新跑团头像的文件名按跑团 gid 保存到 groupLogo
	@Override
	public void onHeadImgFinish() throws FileNotFoundException {
		// The progress shown here is closed at the end of this method, because all of its work
		// runs on the calling thread.
		controller.showProgress("更新头像中");
		String filePath = headImageManager.getmImageFile().getAbsolutePath();
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		// As with the logo lookup, only the part after the last '/' is stored, for example a path
		// ending in /cache/h5.jpg stores h5.jpg.
		String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
		shareManager.storageObject(fileName, "groupLogo", groupEntity.gid);
		InputStream imageStream = null;
		try {
			imageStream = new FileInputStream(headImageManager.getmImageFile());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// imageStream stays null if the file could not be opened, and close would then throw.
			// assert is usually disabled on Android, so it does not stop this.
			assert imageStream != null;
			try {
				imageStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		controller.closeProgress();
	}
	
	/**
	 * Shows a progress dialog that stays until one of the two handler callbacks closes it; gid
	 * comes from groupEntity through onClick.
	 */
	private void quitGroup(String gid ) {
		controller.showProgress("正在退出..");
		RequestParams requestParams = new RequestParams();
		requestParams.put("oauth_token", oauth_token);
		requestParams.put("oauth_token_secret", oauth_token_secret);
		requestParams.put("gid", gid );
		HttpResClient.quitGroup(requestParams, new JsonHttpResponseHandler() {
			/*** 成功*/
			@Override
			public void onSuccess(int statusCode,
					Header[] headers, JSONObject response) {
 				super.onSuccess(statusCode, headers, response);
				// optString returns "" when "status" is absent, and parseInt then throws
				// NumberFormatException before closeProgress is reached.
				int result = Integer.parseInt(response.optString("status"));
				switch (result) {
				// Status 1 is the only accepted result. It also makes the RongIM client leave the
				// chat group with the same gid. Any other status closes the progress with no
				// message.
				case 1:
					RongIM.getInstance().quitGroup(groupEntity.gid, new RongIM.OperationCallback() {
						@Override
						public void onSuccess() {
							Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(RongIM.OperationCallback.ErrorCode errorCode) {
						}
					});
					break;
				default:
					break;
				}
				// The progress closes right after the RongIM call starts, without waiting for its
				// callback, so the success toast can come later.
				controller.closeProgress();
			}

			/*** 失败*/
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// This overload receives a failure whose error body is a JSON object; it reports a
				// network problem and closes the progress.
				Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置",
						Toast.LENGTH_SHORT).show();
				controller.closeProgress();
			}

		});
	}
	/**
	 * 解散组
	 */
	private void removeGroup(String gid) {
		// Mirrors quitGroup with the same parameters and handling, but posts to
		// HttpResClient.removeGroup; on status 1 the RongIM group is left in the same way.
		controller.showProgress("正在退出..");
		RequestParams requestParams = new RequestParams();
		requestParams.put("oauth_token", oauth_token);
		requestParams.put("oauth_token_secret", oauth_token_secret);
		requestParams.put("gid", gid );
		HttpResClient.removeGroup(requestParams, new JsonHttpResponseHandler() {
			/*** 成功*/
			@Override
			public void onSuccess(int statusCode,
					Header[] headers, JSONObject response) {
 				super.onSuccess(statusCode, headers, response);
				int result = Integer.parseInt(response.optString("status"));
				switch (result) {
				case 1:
					// The creator's RongIM membership is dropped once the server confirms the
					// group is dissolved.
					RongIM.getInstance().quitGroup(groupEntity.gid, new RongIM.OperationCallback() {
						@Override
						public void onSuccess() {
							Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(RongIM.OperationCallback.ErrorCode errorCode) {
						}
					});
					break;
				default:
					break;
				}
				controller.closeProgress();
			}

			/*** 失败*/
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置",
						Toast.LENGTH_SHORT).show();
				controller.closeProgress();
			}

		});
	}
}
