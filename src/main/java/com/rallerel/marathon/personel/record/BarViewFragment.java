/*
 * Builds a fifteen-bar chart of the logged-in user's summarized distance, one bar per day, week or
 * month, counting back from the current period, with tagnum 0, 1 or 2 choosing which. newInstance
 * puts the layout resource and tagnum in the arguments, and onCreate reads them back and loads the
 * user id. onViewCreated walks a Calendar backward from today's midnight and asks SummarizedVO for
 * each period's record, by kind "1", "2" or "3" and the period's start time. It then adds a
 * HomeColumnar view holding the Score list to the layout's pillars container. Index 0 is the
 * current period and later indices are older ones.
 */
package com.rallerel.marathon.personel.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.inject.Inject;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.controller.cache.ShareManager;
import com.rallerel.marathon.controller.model.SummarizedVO;
import com.rallerel.marathon.widget.tubiao.HomeColumnar;
import com.rallerel.marathon.widget.tubiao.Score;
import com.wisdom_china.masaike.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BarViewFragment extends Fragment {
    private static final String ARG_LAYOUT = "layout";
    /**
     * Key for the period kind: 0 is daily, 1 weekly and 2 monthly; any other value leaves the
     * chart with no bars.
     */
    private static final String ARG_TAG = "tagnum";
   RelativeLayout linear;
    private int layout;
    @Inject
    Controller controller;
    /**
     * uid is set in onCreate and is the owner key in every SummarizedVO lookup.
     */
    public  String uid ,oauth_token,oauth_token_secret;
    public ShareManager shareManager;
    RelativeLayout pillars;
    public int tagnum;

    /**
     * tagnum is kept in the arguments Bundle too, so onCreate takes it back when the system
     * recreates the fragment.
     */
    public  static BarViewFragment newInstance(int layout,int tagnum) {
        BarViewFragment fragment = new BarViewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layout);
        args.putInt(ARG_TAG, tagnum);
        fragment.setArguments(args);
        fragment.tagnum=tagnum;
        return fragment;
    }

    public BarViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, layout stays 0 and tagnum keeps whatever newInstance or a caller set
        // on the field.
        if (getArguments() != null) {
            layout = getArguments().getInt(ARG_LAYOUT);
            tagnum = getArguments().getInt(ARG_TAG);
        }
        controller=new Controller(getActivity());
        shareManager=new ShareManager(getActivity());
         // The logged-in user's id, read from the "login" store under "uid".
         uid= (String) shareManager.loadObject("login","uid");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain a RelativeLayout with id pillars, since onViewCreated
        // looks it up and adds the chart to it.
        return inflater.inflate(layout, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // formatter labels daily and weekly bars as yyyy-MM-dd; formatter1 labels monthly bars as
        // yyyy-MM.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM");
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        // today is used only in the daily log line.
        String today=formatter.format(calendar.getTime());
        // Truncating to midnight makes the time given to SummarizedVO.find the start of a period,
        // not the current instant; at 14:35 the first key is that day's 00:00:00.000 in local
        // time.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        List<Score> list = new ArrayList<Score>();
        // With a point whatever the device's locale, as the bars parse what it formats.
        DecimalFormat df=new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        // Daily: bar i is the day i days before today, so i=0 is today and i=14 is fourteen days
        // back.
        if (tagnum==0){
            for (int i = 0; i < 15; i++) {
                Score score=new Score();
                Log.e("按日差早",calendar.getTime().getTime()+"----"+today);
                score.date=formatter.format(calendar.getTime());
                // A found record's distance is rounded to two decimals by formatting and parsing
                // it back, e.g. 3.14159 becomes "3.14" and then 3.14f; a missing record gives a 0
                // bar.
                if (SummarizedVO.find("1",calendar.getTime().getTime(),uid)!=null)
                    score.score=Float.valueOf(df.format(SummarizedVO.find("1",calendar.getTime().getTime(),uid).distance));
                else
                    score.score=0.0f;
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                // i always equals the list's size here, so add(i, ...) appends and the list stays
                // newest first.
                list.add(i,score);
            }
        }else if(tagnum==1){
            for (int i = 0; i < 15; i++) {
                Score score=new Score();
                // This moves to the Monday of the current Monday-first week, so a Sunday stays in
                // the week that ends that day.
                calendar.setFirstDayOfWeek(calendar.MONDAY);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                Log.e("按日差早",formatter.format(calendar.getTime()));
                score.date=formatter.format(calendar.getTime());
                if (SummarizedVO.find("2",calendar.getTime().getTime(),uid)!=null)
                    score.score=Float.valueOf(df.format(SummarizedVO.find("2",calendar.getTime().getTime(),uid).distance));
                else
                    score.score=0.0f;
                // Seven days back from a Monday is the Monday before, so the next set to MONDAY
                // leaves the date unchanged.
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                list.add(i,score);
            }
        }else if(tagnum==2){
            for (int i = 0; i < 15; i++) {
                Score score=new Score();
                // Monthly: each bar starts on day 1 at midnight; stepping MONTH back by one from
                // the 1st gives the 1st of the month before.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                Log.e("按日差早",formatter1.format(calendar.getTime())+ calendar.getTime().getTime());
                score.date=formatter1.format(calendar.getTime());
                if (SummarizedVO.find("3",calendar.getTime().getTime(),uid)!=null)
                    score.score=Float.valueOf(df.format(SummarizedVO.find("3",calendar.getTime().getTime(),uid).distance));
                else
                    score.score=0.0f;
                calendar.add(Calendar.MONTH, -1);
                list.add(i,score);
            }
        }

      pillars=(RelativeLayout)view.findViewById(R.id.pillars);
        // For a tagnum outside 0 to 2 the list is empty and the chart gets no scores.
        pillars.addView(new HomeColumnar(getActivity(),list));
    }

    /**
     * Rounding makes the result lie in [min, max] inclusive, with the two ends half as likely as
     * inner values; for min 0 and max 2, draws below 0.5 give 0, draws from 0.5 up to 1.5 give 1,
     * and the rest give 2.
     */
    public int getRandom(int min,int max){
        return (int) Math.round(Math.random()*(max-min)+min);
    }


}
