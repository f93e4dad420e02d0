/*
 * Payment-status screen. When the view is created, it sets up the action bar, shows "查询中" and
 * sends one query through HttpResClient.pay. The JSON handler then sets the paid or unpaid text
 * and the server's info text. On failure it clears the status and shows a network toast. The back
 * button hands off to the activity's own back handling.
 */
package com.rallerel.marathon.widget.paydemo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.http.HttpResClient;
import com.wisdom_china.masaike.R;

import org.apache.http.Header;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 支付：向支付接口查询订单是否已付款，并显示结果和服务器的说明。
 */
public class PayDemoFragment extends ActionBarFragment {
	@InjectView(R.id.pay_status)
	protected TextView statusView;
	@InjectView(R.id.pay_info)
	protected TextView infoView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_paydemo, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleview.setText("支付");
		moreBtn.setText("");
		moreBtn.setCompoundDrawables(null, null, null, null);
		statusView.setText("查询中");
		pay();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			getActivity().onBackPressed();
		}
	}

	private void pay() {
		// MyPayFragment hands over no order, and HttpResClient.pay sends its own sign_id.
		HttpResClient.pay("", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// optString gives an empty string when status is missing, so a missing field
				// counts as unpaid. After trimming, only "1" or "true" count as paid.
				String status = response.optString("status").trim();
				if (status.equals("1") || status.equals("true")) {
					statusView.setText("已支付");
				} else {
					statusView.setText("未支付");
				}
				infoView.setText(response.optString("info"));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Clearing the status leaves no answer on screen, so only the toast tells the user
				// the query failed.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				statusView.setText("");
				Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
