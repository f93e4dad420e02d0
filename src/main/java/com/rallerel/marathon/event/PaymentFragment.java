/*
 * Shows the sign-up details kept in shared preferences and, on confirmation, posts them as an
 * event registration. onCreate copies the runner's profile from "userinfo", the chosen group from
 * "category", and the event name and id from "eventdetail" into fields. onViewCreated displays the
 * profile fields. The confirm button sends every field, plus the inherited matchId and verify
 * values, to the server. A successful answer replaces the screen with a MyEventFragment; anything
 * else is reported in a toast.
 */
package com.rallerel.marathon.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.http.HttpResClient;
import com.rallerel.marathon.personel.myEvent.MyEventFragment;
import com.wisdom_china.masaike.R;

import org.apache.http.Header;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class PaymentFragment extends ActionBarFragment implements View.OnClickListener {
	/**
	 * These are read-only display views bound by RoboGuice from fragment_payment. They are used
	 * only after super.onViewCreated, once the view exists.
	 */
	@InjectView(R.id.user_name)
	protected TextView user_nameView;
	@InjectView(R.id.sex)
	protected TextView sexView;
	@InjectView(R.id.birthday)
	protected TextView birthdayView;
	@InjectView(R.id.contry)
	protected TextView contryView;
	@InjectView(R.id.address)
	protected TextView addrView;
	@InjectView(R.id.certype_name)
	protected TextView certype_nameView;
	@InjectView(R.id.certno)
	protected TextView certnoView;
	@InjectView(R.id.moblie)
	protected TextView moblieView;
	@InjectView(R.id.number)
	protected TextView numberView;
	@InjectView(R.id.email)
	protected TextView emailView;
	@InjectView(R.id.train)
	protected TextView trainView;
	@InjectView(R.id.trainaddr)
	protected TextView trainaddrView;
	@InjectView(R.id.company)
	protected TextView companyView;
	@InjectView(R.id.companyTele)
	protected TextView companyTeleView;
	@InjectView(R.id.clothSize)
	protected TextView clothSizeView;
	@InjectView(R.id.person)
	protected TextView personView;
	@InjectView(R.id.person_link)
	protected TextView person_linkView;
	/**
	 * The confirm button; its click starts submitInfor.
	 */
	@InjectView(R.id.queren)
	protected Button queren;
	/**
	 * Values are held as strings read once in onCreate; an absent preference key gives an empty
	 * string, which is both shown and sent.
	 */
	private String uname;
	private String sex;
	private String birthday;
	private String contry;
	private String address;
	private String certype_name;
	private String certno;
	private String moblie;
	private String number;
	private String email;
	private String train;
	private String trainaddr;
	private String company;
	private String companyTele;
	private String clothSize;
	private String person;
	private String person_link;

	/**
	 * Event context for the request, not shown on screen, read from the "category" and
	 * "eventdetail" preference files.
	 */
	private String cmpgroup_name;
	private String competition_name;
	private String competition_id;
	private String city_names;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each getString uses the same key the request later sends. For example, the value stored
		// under "Homeaddr" goes out as the "Homeaddr" parameter.
		SharedPreferences pf = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		uname = pf.getString("Cn_name", "");
		sex = pf.getString("Sex_name", "");
		birthday = pf.getString("Birthday", "");
		contry = pf.getString("Contry", "");
		address = pf.getString("Homeaddr", "");
		certype_name = pf.getString("Certype_name", "");
		certno = pf.getString("Certno", "");
		moblie = pf.getString("mobile", "");
		number = pf.getString("tele", "");
		email = pf.getString("email", "");
		train = pf.getString("Train", "");
		trainaddr = pf.getString("TrainExt", "");
		company = pf.getString("company", "");
		companyTele = pf.getString("companyTele", "");
		clothSize = pf.getString("clothSize", "");
		person = pf.getString("Emergency_person", "");
		person_link = pf.getString("Emergency_link", "");
		city_names = pf.getString("city_names", "");
		// pf is reused for the other two preference files; each value is read independently, so
		// the order of reads does not matter.
		pf = getActivity().getSharedPreferences("category", Context.MODE_PRIVATE);
		Log.e("比赛项目", pf.getString("cmpgroup_name", ""));
		cmpgroup_name = pf.getString("cmpgroup_name", "");
		pf = getActivity().getSharedPreferences("eventdetail", Context.MODE_PRIVATE);
		competition_name = pf.getString("name", "");
		competition_id = pf.getString("competition_id", "");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_payment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		backButton.setOnClickListener(this);
		titleview.setText("支付中心");
		queren.setOnClickListener(this);
		// Only the profile fields are displayed; the group and competition values are sent but not
		// shown.
		user_nameView.setText(uname);
		sexView.setText(sex);
		birthdayView.setText(birthday);
		contryView.setText(contry);
		addrView.setText(address);
		certype_nameView.setText(certype_name);
		certnoView.setText(certno);
		moblieView.setText(moblie);
		numberView.setText(number);
		emailView.setText(email);
		trainView.setText(train);
		trainaddrView.setText(trainaddr);
		companyView.setText(company);
		companyTeleView.setText(companyTele);
		clothSizeView.setText(clothSize);
		personView.setText(person);
		person_linkView.setText(person_link);

	}

	@Override
	public void onClick(View v) {
		// Back uses the activity's normal back handling; the confirm button is the only other view
		// this listener handles.
		if (v == backButton) {
			getActivity().onBackPressed();
		} else if (v == queren) {
			submitInfor();
		}
	}

	/**
	 * Builds the registration parameters. The fixed app, mod and act values name the
	 * mobile_baoming action; matchId and verify come from the base class; the remaining fields
	 * come from onCreate.
	 */
	private void submitInfor() {
		RequestParams params = new RequestParams();
		params.put("app", "match");
		params.put("mod", "Index");
		params.put("act", "mobile_baoming");
		params.put("matchId", matchId);
		params.put("_verify", verify);
		params.put("Cmpgroup_name", cmpgroup_name);
		params.put("Competition_name", competition_name);
		params.put("Competition_id", competition_id);
		params.put("Cn_name", uname);
		params.put("Sex_name", sex);
		params.put("Birthday", birthday);
		params.put("Contry", contry);
		params.put("Homeaddr", address);
		params.put("Certype_name", certype_name);
		params.put("Certno", certno);
		params.put("mobile", moblie);
		params.put("tele", number);
		params.put("email", email);
		params.put("Train", train);
		params.put("TrainExt", trainaddr);
		params.put("company", company);
		params.put("companyTele", companyTele);
		params.put("clothSize", clothSize);
		params.put("Emergency_person", person);
		params.put("Emergency_link", person_link);
		params.put("city_names", city_names);

		// The call is asynchronous, so the fragment may be detached by the time it returns, which
		// both handlers check first.
		HttpResClient.signup(params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// An answer that comes after the user has left the screen is dropped.
				if (!isAdded()) {
					return;
				}
				Log.e("报名成功-->>", response.toString());
				// status is parsed as in the event list: 1 is success, and otherwise the server's
				// info text is shown.
				switch (Integer.parseInt(response.optString("status").trim())) {
				case 1:
					Toast.makeText(getActivity(), response.optString("signid") + "", Toast.LENGTH_SHORT).show();
					FragmentManager fm = getFragmentManager();
					// One back-stack entry is popped synchronously before the replace, so the
					// transaction below runs on the state after the pop; with an empty stack
					// nothing is popped.
					if (fm.getBackStackEntryCount() > 0) {

						fm.popBackStackImmediate();
					}

					// The new MyEventFragment replaces whatever sits in R.id.container and is
					// added to the back stack under the tag "myEventFragment", so pressing back
					// leaves it.
					myEventFragment = new MyEventFragment();
					fm.beginTransaction()
							.replace(R.id.container, myEventFragment, "myEventFragment")
							.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("myEventFragment").commit();

					break;

				default:
					Toast.makeText(getActivity(), response.optString("info").trim(), Toast.LENGTH_SHORT).show();
					break;

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// A failure after the fragment is detached is ignored too, since getActivity would
				// then return null for the toast.
				if (!isAdded()) {
					return;
				}
				Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * Holds the last MyEventFragment created on a successful sign-up.
	 */
	MyEventFragment myEventFragment;
	Controller controller;

}
