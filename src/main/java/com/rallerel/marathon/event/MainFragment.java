/*
 * Shows the list of events. When the view is created it asks the server for events, caches each
 * one as a Competition record and shows them through an EventAdpater. If the request fails, it
 * fills the list from those cached records instead. Picking a row writes that event's fields to
 * the "event" shared preferences and pushes an EventFragment, so the next screen reads the choice
 * from preferences rather than from arguments. The left title button opens the side menu.
 */
package com.rallerel.marathon.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.MainActivity;
import com.rallerel.marathon.adpater.EventAdpater;
import com.rallerel.marathon.controller.model.Competition;
import com.rallerel.marathon.entity.EventEntity;
import com.rallerel.marathon.http.HttpResClient;
import com.rallerel.marathon.widget.residemenu.ResideMenu;
import com.wisdom_china.masaike.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends ActionBarFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private WebView webView;
	@Inject
	Controller controller;
	ListView listView;
	EventAdpater eventAdpater;
	private String uid;
	List<EventEntity> eventEntities = new ArrayList<EventEntity>();
	public int pageNum = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is made here, before any view exists. Both the network path and the cache
		// path fill its dataSource and then attach it to listView.
		eventAdpater = new EventAdpater(getActivity(), 0);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleview.setText("赛事列表");
		Drawable drawable = getResources().getDrawable(R.drawable.mule);
		// / 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		backButton.setCompoundDrawables(drawable, null, null, null);
		backButton.setOnClickListener(this);
		moreBtn.setCompoundDrawables(null, null, null, null);
		listView = (ListView) view.findViewById(R.id.listView);
		// The list is fetched each time the view is created, using the inherited verify value as
		// the search key. The request is asynchronous, so the list stays empty until its handler
		// fills the adapter.
		searchEvent(verify, pageNum);
		listView.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {

			// The menu icon set in onViewCreated marks this button as a menu opener: it slides
			// MainActivity's static side menu open from the left instead of going back.
			MainActivity.resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
		}
	}

	public MainFragment() {
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position is set on the fragment directly as well as stored in preferences below.
		EventFragment eventFragment = new EventFragment();
		eventFragment.position = position;
		// Each value of the chosen row is copied into the private "event" preferences file under
		// fixed keys spelled as they stand, such as "positon" and "reame", and readers must use
		// these same keys. commit() writes synchronously, so the values are saved before the next
		// fragment is pushed.
		SharedPreferences pf = getActivity().getSharedPreferences("event", Context.MODE_PRIVATE);
		pf.edit().putString("positon", position + "").putString("matchId", eventAdpater.getItem(position).matchId)
				.putString("location", eventAdpater.getItem(position).location).putString("name", eventAdpater.getItem(position).name)
				.putString("project", eventAdpater.getItem(position).project)
				.putString("sSignTime", eventAdpater.getItem(position).sSignTime)
				.putString("eSignTime", eventAdpater.getItem(position).eSignTime)
				.putString("logosrc", eventAdpater.getItem(position).logosrc).putString("fee", eventAdpater.getItem(position).fee)
				.putString("reame", eventAdpater.getItem(position).readme).commit();
		controller.pushFragment(eventFragment);
		// The adapter is emptied after the push, and the list is refilled only by another
		// searchEvent or loadLocalData call.
		eventAdpater.clear();
	}

	/**
	 * Clears the list, then sends one asynchronous search. Results fill the list only on success;
	 * a failure falls back to the local cache.
	 */
	private void searchEvent(String key, final int pageNum) {

		eventAdpater.dataSource.clear();

		HttpResClient.search(key, 0, 3, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("赛事列表-->>", response.toString());
				// status arrives as a string and is trimmed and parsed to an int. 1 means success;
				// any other value shows the server's msg text as a toast.
				switch (Integer.parseInt(response.optString("status").trim())) {
				case 1:

					// The expected shape is {status, data:{list:[...]}}, and each list element is
					// parsed into one EventEntity.
					JSONArray array = response.optJSONObject("data").optJSONArray("list");
					assert array != null;
					int allItemCount = array.length();
					for (int i = 0; i < allItemCount; i++) {

						JSONObject item = array.optJSONObject(i);
						final EventEntity eventEntity = new EventEntity();
						eventEntity.parseJson(item);
						// Delete-then-save replaces any record stored under the same
						// competition_id instead of adding a second one. For example, three events
						// returned by two loads still leave three records.
						Competition competition = Competition.find(eventEntity.competition_id);
						if (competition != null) {
							competition.delete();
						}

						Competition competition2 = new Competition(eventEntity);
						competition2.save();

						eventAdpater.dataSource.add(eventEntity);

					}
					// The adapter is attached only after the whole array has been added, then told
					// to redraw.
					listView.setAdapter(eventAdpater);
					eventAdpater.notifyDataSetChanged();

					break;

				default:
					Toast.makeText(getActivity(), response.optString("msg").trim(), Toast.LENGTH_SHORT).show();
					break;

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				// A network failure shows whatever Competition records earlier successful searches
				// saved; with no records the loop adds nothing.
				loadLocalData();
				Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();

			}

		});
	}

	/**
	 * Rebuilds the adapter contents from every stored Competition, converting each back to an
	 * EventEntity.
	 */
	private void loadLocalData() {
		eventAdpater.dataSource.clear();
		List<Competition> competitions = Competition.findAll();
		Log.e("event", competitions.size() + "");
		if (competitions != null) {
			for (int i = 0; i < competitions.size(); i++) {
				EventEntity eventEntity = new EventEntity(competitions.get(i));

				eventAdpater.dataSource.add(eventEntity);
			}
			listView.setAdapter(eventAdpater);
			eventAdpater.notifyDataSetChanged();
		}

	}
}
