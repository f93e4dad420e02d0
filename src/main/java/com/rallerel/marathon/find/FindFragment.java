/*
 * Serves as the entry screen of the discovery section. It titles the action bar, makes the back
 * button open the side menu, and sends taps on six text entries to new fragments that it hands to
 * controller.pushFragment. Navigation is gated on the inherited uid: while it is null or empty, a
 * tap on any entry other than the back button shows a login prompt dialog instead of navigating.
 */
package com.rallerel.marathon.find;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.MainActivity;
import com.rallerel.marathon.login.LoginActivity;
import com.wisdom_china.masaike.R;

import roboguice.inject.InjectView;

public class FindFragment  extends ActionBarFragment implements View.OnClickListener {

    @InjectView(R.id.trainning)
    private TextView trainning;

    @InjectView(R.id.tag)
    private TextView tag;

    @InjectView(R.id.traintime)
    private TextView traintime;

    @InjectView(R.id.trainevent)
    private TextView trainevent;

    @InjectView(R.id.rungroup)
    private TextView rungroup;

    @InjectView(R.id.authority)
    private TextView authority;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        titleview.setText("发现");
        
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // here to the drawable's minimum size.
        Drawable drawable = this.getResources().getDrawable(R.drawable.mule);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        
        backButton.setCompoundDrawables(drawable, null, null, null);
        backButton.setOnClickListener(this);
        // The inherited "more" button loses both its text and its icon, so it shows nothing on
        // this screen.
        moreBtn.setText("");
        moreBtn.setCompoundDrawables(null, null, null, null);
        
        // All six entries share this fragment as their listener, so onClick tells them apart by
        // view identity.
        trainning.setOnClickListener(this);
        tag.setOnClickListener(this);
        traintime.setOnClickListener(this);
        trainevent.setOnClickListener(this);
        rungroup.setOnClickListener(this);
        authority.setOnClickListener(this);
        
        
    }
    
    /**
     * The order of checks matters: the back button is tested first so the menu still opens when
     * logged out, then the login gate catches every other view, and only after that are the
     * entries told apart.
     */
    public void onClick(View v) {
        if(v == backButton){
            MainActivity.resideMenu.openMenu(0);
        } else if ( uid == null ||  uid.equals("")) {  
             
            // The dialog is final so that the two button listeners below can dismiss it; both
            // buttons are looked up by id in the prompt_dialog layout.
            final Dialog dialog = controller.createAppDialog(R.layout.prompt_dialog);
            TextView submit = (TextView) dialog.findViewById(R.id.confirmBtn);
            TextView cancel = (TextView) dialog.findViewById(R.id.cancelBtn);
             
            dialog.show();
            submit.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Confirm starts LoginActivity from the hosting activity and then closes the
                    // prompt; cancel only closes it.
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    
                    dialog.dismiss();
                }
            });
            
            cancel.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            
        } else if(v == trainning){
            // Each tap builds a fresh fragment, so no state is carried over from an earlier visit.
            TrainningFragment trainningFragment = new TrainningFragment();
            controller.pushFragment(trainningFragment);
        } else if(v == tag){
            TagFragment tagFragment = new TagFragment();
            // The three tag entries share TagFragment and differ only in position: tag sets 0,
            // traintime sets 1 and trainevent sets 2. What each position shows is decided inside
            // TagFragment.
            tagFragment.position = 0;
            controller.pushFragment(tagFragment);
        } else if(v == traintime){
            TagFragment tagFragment = new TagFragment();
            tagFragment.position = 1;
            controller.pushFragment(tagFragment);
        } else if(v == trainevent){
            TagFragment tagFragment = new TagFragment();
            tagFragment.position = 2;
            controller.pushFragment(tagFragment);
        } else if(v == rungroup){
            RunGroupFragment runGroupFragment = new RunGroupFragment();
            controller.pushFragment(runGroupFragment);
        } else if(v == authority){
            // Any tagnum past 1 lists the official recommendations (category 1).
            controller.pushFragment(SampleFragment.newInstance(R.layout.find_tag_sample, 2, null));
        }
    }
    
}
