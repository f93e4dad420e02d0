/*
 * Shows the user's event registrations as three swipeable tabs. A ViewPager's adapter makes one
 * MyPayFragment per position, all with the same layout, and a PagerSlidingTabStrip bound to that
 * pager shows the titles. Each page's position is passed to MyPayFragment as its filter tag, so
 * the entries a tab lists are chosen there, not here. The back button returns through the
 * activity's back handling. getMyPayEvent fills this fragment's own adapter from a "list" array, a
 * path separate from the tab pages.
 */
package com.rallerel.marathon.personel.myEvent;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.inject.Inject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.adpater.PayEventAdpater;
import com.rallerel.marathon.entity.PayEventEntity;
import com.rallerel.marathon.http.HttpResClient;
import com.rallerel.marathon.widget.astuetz.PagerSlidingTabStrip;
import com.wisdom_china.masaike.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyEventFragment extends ActionBarFragment implements View.OnClickListener {

    @Inject
    Controller controller;
    PayEventAdpater payEventAdpater;
    private PagerSlidingTabStrip tabStrip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In this file, only getMyPayEvent fills this adapter; the tab pages build adapters of
        // their own.
        payEventAdpater = new PayEventAdpater(getActivity(), 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myevent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        titleview.setText("我报名的赛事");

        // Bounds are set first because setCompoundDrawables draws with the bounds it is given.
        Drawable drawable = this.getResources().getDrawable(R.drawable.mule);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        backButton.setCompoundDrawables(drawable, null, null, null);
        backButton.setOnClickListener(this);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager ties the page fragments to this fragment, so they are managed
        // and restored with it rather than by the activity.
        pager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        setTabsValue();
        tabStrip.setViewPager(pager);
    }

    private void setTabsValue() {
        // Tabs stretch to share the strip's full width.
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        // Dip and sp sizes are converted to pixels and truncated by the cast. For example, 4 dip
        // at a density of 2.0 gives an 8-pixel indicator.
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        tabStrip.setIndicatorColorResource(R.color.underline);
        tabStrip.setTabBackground(0);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Back uses the activity's own back handling, as the device key would.
            getActivity().onBackPressed();
        }
    }

    public class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = MyPayFragment.newInstance(R.layout.fragment_mypay, position);
                    break;
                case 1:
                    fragment = MyPayFragment.newInstance(R.layout.fragment_mypay, position);
                    break;
                case 2:
                    fragment = MyPayFragment.newInstance(R.layout.fragment_mypay, position);
                    break;
                default:
                    fragment = MyPayFragment.newInstance(R.layout.fragment_mypay, position);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Three pages, matching the tags 0 to 2 that MyPayFragment filters on.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = "未付款";
                    break;
                case 1:
                    title = "未领取";
                    break;
                default:
                    title = "已完赛";
                    break;

            }
            return title;
        }

    }


    private void getMyPayEvent(String verify) {
        HttpResClient.getMyPayEvent(verify, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                Log.e("我的报名赛事列表-->>", jsonObject.toString());
                // status is trimmed before parsing, so surrounding whitespace is accepted; a
                // missing or non-numeric value makes parseInt throw.
                int status = Integer.parseInt(jsonObject.optString("status").trim());
                switch (status) {
                    case 1:
                        JSONObject json = jsonObject.optJSONObject("data");
                        JSONArray array = json.optJSONArray("list");
                        assert array != null;
                        int length = array.length();
                        if (length != 0) {
                            for (int i = 0; i < length; i++) {
                                JSONObject item = array.optJSONObject(i);
                                PayEventEntity entity = new PayEventEntity();
                                entity.parseJson(item);
                                // Entries are appended without clearing, so each call adds to what
                                // earlier calls loaded.
                                payEventAdpater.dataSource.add(entity);
                            }
                        }
                        payEventAdpater.notifyDataSetChanged();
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
                Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
