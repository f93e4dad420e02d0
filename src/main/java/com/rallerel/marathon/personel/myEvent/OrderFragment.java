/*
 * Shows an event ranking screen with net-time and gun-time buttons, a title, and share and
 * download buttons, all bound by view injection. Back returns through the activity's back
 * handling, and share builds a popup from the share layout.
 */
package com.rallerel.marathon.personel.myEvent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.inject.Inject;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.Controller;
import com.wisdom_china.masaike.R;

import roboguice.inject.InjectView;

public class OrderFragment extends ActionBarFragment {


    @InjectView(R.id.listView)
    public ListView listView;
    @InjectView(R.id.nettime)
    public Button nettimeView;
    @InjectView(R.id.guntime)
    public Button guntimeView;
    @InjectView(R.id.cmptitle)
    public TextView cmptitle;
    @InjectView(R.id.share)
    public Button sharebtn;
    @InjectView(R.id.download)
    public Button downloadbtn;
    @Inject
    Controller controller;
    /**
     * Holds the last popup built by createShareWindow; each share tap replaces it.
     */
    private PopupWindow notePop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myorder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleview.setText("赛事排名");

        // Only back and share get listeners here, so the time and download buttons have no click
        // handling from this class.
        backButton.setOnClickListener(this);
        sharebtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getActivity().onBackPressed();
        } else if (v == sharebtn) {
            createShareWindow();
        }
    }

    public void createShareWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.share, null);
        // The popup fills the whole screen and is focusable, so it receives key events such as
        // Back while it is open.
        notePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        notePop.setAnimationStyle(R.style.PopupAnimation);
    }
}
