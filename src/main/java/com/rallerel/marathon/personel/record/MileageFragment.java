/*
 * Lists the mile posts of one run, named by trainName, and shows the largest maxPace and smallest
 * minPace among them. newInstance stores the name in the arguments, and onCreate reads it back and
 * creates the adapter. onViewCreated loads the MilePost records, appends each one to the adapter's
 * dataSource while tracking the pace extremes, formats both, and only then attaches the adapter to
 * the list.
 */
package com.rallerel.marathon.personel.record;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.adpater.MilePostAdpater;
import com.rallerel.marathon.controller.model.MilePost;
import com.wisdom_china.masaike.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class MileageFragment extends ActionBarFragment {

    @InjectView(R.id.maxpace)
    private TextView maxView;
    @InjectView(R.id.minpace)
    private TextView minView;
    private String trainName;
    private MilePost milePost;
    List<MilePost> milePosts = new ArrayList<MilePost>();
    MilePostAdpater milePostAdpater;
    /**
     * Both stay 0.0 when the run has no mile posts, so the labels read 0.00.
     */
    private Float minPace = 0.0f, maxPace = 0.0f;

    /**
     * trainName is kept in the arguments too, so onCreate takes it back when the system recreates
     * the fragment.
     */
    public static MileageFragment newInstance(String title) {
        MileageFragment fragment = new MileageFragment();
        Bundle args = new Bundle();
        args.putString("trainName", title);
        fragment.setArguments(args);
        fragment.trainName = title;
        return fragment;
    }

    public MileageFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present; a fragment built without newInstance throws a
        // NullPointerException here.
        trainName = getArguments().getString("trainName");
        milePostAdpater = new MilePostAdpater(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mileage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleview.setText(trainName);

        // setCompoundDrawables draws using the drawable's bounds, so they are set to its natural
        // size first.
        Drawable drawable1 = getResources().getDrawable(R.drawable.back);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        backButton.setCompoundDrawables(drawable1, null, null, null);
        backButton.setOnClickListener(this);
        moreBtn.setVisibility(View.VISIBLE);
        // moreBtn is shown blank, with no icon and no click listener.
        moreBtn.setText("");
        moreBtn.setCompoundDrawables(null, null, null, null);

        ListView listView = (ListView) view.findViewById(R.id.mileagelist);
        milePosts = milePost.find(trainName);
        for (int i = 0; i < milePosts.size(); i++) {
            milePostAdpater.dataSource.add(milePosts.get(i));
            // The first post seeds both extremes and later posts widen them; for maxPace values
            // 5.2, 6.1 and 5.8 the result is 6.1, and for minPace values 4.9, 4.7 and 5.0 it is
            // 4.7.
            if (i == 0) {
                maxPace = milePosts.get(i).maxPace;
                minPace = milePosts.get(i).minPace;
            } else {
                if (milePosts.get(i).maxPace > maxPace)
                    maxPace = milePosts.get(i).maxPace;
                if (milePosts.get(i).minPace < minPace)
                    minPace = milePosts.get(i).minPace;
            }
        }
        // Paces in min/km with two decimals, as the other screens show them, e.g. 5.50.
        DecimalFormat df = new DecimalFormat("0.00");
        maxView.setText(df.format(maxPace));
        minView.setText(df.format(minPace));
        listView.setAdapter(milePostAdpater);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this fragment as its listener, so it is the only view handled.
        if (v == backButton) {
            getActivity().onBackPressed();
        }
    }
}
