/*
 * Lists the registrations for one tab. newInstance stores a layout and a tag in the arguments.
 * onCreate restores them, reads uid and verify from the "login" SharedPreferences and builds a
 * Controller on the host activity. Each time the view is made, the adapter is cleared and
 * getMyPayEvent fetches the list with verify. It keeps only the entries matching the tag, attaches
 * the adapter and sets the item listener that getView calls for each bound row, which gives the
 * pay, score and order buttons handlers that push new screens.
 */
package com.rallerel.marathon.personel.myEvent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.adpater.PayEventAdpater;
import com.rallerel.marathon.entity.PayEventEntity;
import com.rallerel.marathon.http.HttpResClient;
import com.rallerel.marathon.widget.paydemo.PayDemoFragment;
import com.wisdom_china.masaike.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyPayFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_LAYOUT = "layout";
    private static final String ARG_TAG = "tagnum";

    @Inject
    Controller controller;

    private int layout;
    private WebView webView;
    private String info;

    String userid, verify;
    ListView listView;
    public PayEventAdpater payEventAdpater;
    /**
     * Filter tag: 0, 1 and 2 each select one tab's entries; any other value lists nothing.
     */
    public int tagnum;

    /**
     * tagnum is kept in the arguments too, so a fragment the system recreates keeps its filter.
     */
    public static MyPayFragment newInstance(int layout, int tag) {
        MyPayFragment fragment = new MyPayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layout);
        args.putInt(ARG_TAG, tag);
        fragment.setArguments(args);
        fragment.tagnum = tag;
        return fragment;
    }

    /**
     * The empty public constructor lets the system recreate the fragment, which then takes its
     * state from the arguments.
     */
    public MyPayFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, layout stays 0 and tagnum keeps whatever was assigned directly, so
        // the fragment needs to come from newInstance.
        if (getArguments() != null) {
            layout = getArguments().getInt(ARG_LAYOUT);
            tagnum = getArguments().getInt(ARG_TAG);
        }
        // The Controller is built on the host activity so that row buttons can push screens
        // through it.
        controller = new Controller(getActivity());
        controller.activity = getActivity();
        SharedPreferences pf = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        userid = pf.getString("uid", "");
        // Missing values default to empty strings, and verify is sent to the server as it is.
        verify = pf.getString("verify", "");
        // Each row's buttons are wired, by the list's row listener, as the row is bound.
        payEventAdpater = new PayEventAdpater(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The listener is fetched without a null check. It is set in the same response
                // callback that attaches the adapter, and the list binds rows when it lays out
                // afterwards.
                View row = super.getView(position, convertView, parent);
                // The row's position is passed as both the position and the id.
                listView.getOnItemClickListener().onItemClick(listView, row, position, position);
                return row;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout id comes from the arguments; a fragment made without them has 0 here.
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.mypaylist);
        // The fetch only appends, so the adapter is cleared first to keep a recreated view from
        // listing entries twice.
        payEventAdpater.clear();
        getMyPayEvent(verify);


    }

    private void getMyPayEvent(String verify) {
        HttpResClient.getMyPayEvent(verify, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                Log.e("我的报名赛事列表-->>", jsonObject.toString());
                // A missing or non-numeric status makes parseInt throw, so nothing is listed and
                // no message is shown.
                int status = Integer.parseInt(jsonObject.optString("status").trim());
                switch (status) {
                    case 1:
                        JSONObject json = jsonObject.optJSONObject("data");
                        // Without a data object the list stays as cleared, and no message is
                        // shown.
                        if (json != null) {
                            JSONArray array = json.optJSONArray("competition");
                            assert array != null;
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject item = array.optJSONObject(i);
                                PayEventEntity entity = new PayEventEntity();
                                entity.parseJson(item);
                                // Tag 0 keeps entries with is_pay "0". Tag 1 keeps entries with
                                // is_pay "1" and is_end "0". Tag 2 keeps entries with is_pay "1"
                                // and is_get "1". The tests overlap: an entry with is_pay "1",
                                // is_end "0" and is_get "1" appears on both tab 1 and tab 2.
                                if (tagnum == 0) {
                                    if (entity.is_pay.equals("0")) {
                                        payEventAdpater.dataSource.add(entity);
                                    }
                                } else if (tagnum == 1) {
                                    if (entity.is_pay.equals("1") && entity.is_end.equals("0")) {
                                        payEventAdpater.dataSource.add(entity);
                                    }
                                } else if (tagnum == 2) {
                                    if (entity.is_pay.equals("1") && entity.is_get.equals("1")) {
                                        payEventAdpater.dataSource.add(entity);
                                    }
                                }
                            }
                            // The adapter is attached after filtering, and attached again on each
                            // fetch.
                            listView.setAdapter(payEventAdpater);


                            // Wires a row's buttons: the adapter calls it for each row it binds,
                            // so the first tap on a button works.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Rows are recycled, so each bind replaces the earlier
                                    // handlers on a reused view. The handlers carry no entry data,
                                    // and each tap pushes a fresh screen.
                                    view.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.e("点击了付款", "");
                                            controller.pushFragment(new PayDemoFragment());
                                        }                                //     去支付
                                    });
                                    view.findViewById(R.id.score).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            controller.pushFragment(new ScoreFragment());
                                        }                      //点击后进入赛事评分页面
                                    });
                                    view.findViewById(R.id.order).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            controller.pushFragment(new OrderFragment());
                                        }
                                    });
                                }
                            });

                            payEventAdpater.notifyDataSetChanged();
                        }

                        break;
                    default:
                        // Any other status shows the server's info text.
                        Toast.makeText(getActivity(), jsonObject.optString("info").trim(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On a failure with a JSON body, the list stays empty and a network toast is
                // shown.
                Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
