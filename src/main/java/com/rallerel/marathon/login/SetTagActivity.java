/*
 * Last step of sign-up: it takes the registration values gathered earlier from Intent extras, lets
 * the user pick a tag for each of five running-result rows, and sends the registration. Tapping a
 * row opens createDialog, which fills a bottom wheel from TagType using the row's title. On OK it
 * writes the chosen tag name into that row's TextView. zcbtn reads those texts back through tid
 * and submits them, while dlbtn submits with no tags. A successful response opens LoginActivity
 * and finishes this screen.
 */
package com.rallerel.marathon.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.controller.model.TagType;
import com.rallerel.marathon.http.HttpResClient;
import com.rallerel.marathon.widget.wheel.WheelView;
import com.rallerel.marathon.widget.wheel.adapters.ArrayAdapter;
import com.wisdom_china.masaike.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_settag)
public class SetTagActivity extends RoboActivity implements View.OnClickListener {

    /**
     * The most recent wheel dialog. The OK and Cancel listeners dismiss whatever this field holds
     * when they run, not a captured local.
     */
    private Dialog dialog;

    @InjectView(R.id.close_btn)
    protected TextView close_btn;

    @InjectView(R.id.dl)
    protected TextView dlbtn;

    @InjectView(R.id.zc)
    protected TextView zcbtn;

    @InjectView(R.id.pd)
    protected TextView pdView;

    @InjectView(R.id.fiveKm)
    protected TextView fiveKmView;

    @InjectView(R.id.tenKm)
    protected TextView tenKmView;

    @InjectView(R.id.half)
    protected TextView halfView;

    @InjectView(R.id.full)
    protected TextView fullView;

    Controller controller;

    private TagType tagType;

    private int sex;

    /**
     * These registration values come from the previous screen and are passed to
     * HttpResClient.register unchanged. A missing extra leaves its field null.
     */
    private String moblie;

    private String uname;

    private String password;

    private String mobileCode;

    private String height;

    private String weight;

    private String yzm;

    private String location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // RoboGuice fills the @InjectView fields during this call, so the listeners below can only
        // be attached after it.
        super.onCreate(savedInstanceState);

        controller = new Controller(this);
        Intent intent = getIntent();
        moblie = (String) intent.getSerializableExtra("mobile");
        uname = (String) intent.getSerializableExtra("uname");
        password = (String) intent.getSerializableExtra("password");
        mobileCode = (String) intent.getSerializableExtra("mobileCode");
        height = (String) intent.getSerializableExtra("height");
        weight = (String) intent.getSerializableExtra("weight");
        location = (String) intent.getSerializableExtra("location");
        // The default is the field's own value, which is still 0 here because nothing has assigned
        // it yet.
        sex = intent.getIntExtra("sex", sex);

        close_btn.setOnClickListener(this);
        dlbtn.setOnClickListener(this);
        zcbtn.setOnClickListener(this);
        pdView.setOnClickListener(this);
        fiveKmView.setOnClickListener(this);
        tenKmView.setOnClickListener(this);
        halfView.setOnClickListener(this);
        fullView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == close_btn) {
            finish();
        } else if (v == dlbtn) {
            // Sends an empty user_tags string, so any tags picked on this screen are ignored.
            submitRegister(moblie, uname, password, sex, mobileCode, height,
                    weight, "", location);
        } else if (v == zcbtn) {
            // There are always five slots in fixed order, with an empty slot for an unpicked row.
            // If only the PB and half rows hold tags with ids 3 and 7, user_tags is "3,,,7,".
            String user_tags = tid(pdView) + "," + tid(fiveKmView) + "," + tid(tenKmView)
                    + "," + tid(halfView) + "," + tid(fullView);
            submitRegister(moblie, uname, password, sex, mobileCode, height,
                    weight, user_tags, location);
        } else if (v == pdView) {
            // Each title is also the type key that createDialog passes to TagType.findByTagType,
            // so it must match the stored tag types exactly.
            createDialog("我的PB", pdView);
        } else if (v == fiveKmView) {
            createDialog("5公里", fiveKmView);
        } else if (v == tenKmView) {
            createDialog("10公里成绩", tenKmView);
        } else if (v == halfView) {
            createDialog("半马成绩", halfView);
        } else if (v == fullView) {
            createDialog("全马成绩", fullView);
        }
    }

    /** The id of the tag whose name the view shows, or "" when none is chosen. */
    private static String tid(TextView view) {
        TagType tag = TagType.findByTag(view.getText().toString());
        return tag == null ? "" : tag.tid;
    }

    /**
     * The parameters shadow the fields of the same names; only the arguments are sent.
     */
    private void submitRegister(String moblie, String uname, String password,
            int sex, String mobliecode, String height, String weight,
            String user_tags, String location) {
        HttpResClient.register(uname, sex, password, mobliecode, moblie,
                height, weight, user_tags, location,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode,
                            Header[] headers, JSONObject object) {
                        super.onSuccess(statusCode, headers, object);
                        // optBoolean gives false when status is absent, so such a response takes
                        // the else branch and shows the info text.
                        Boolean result = object.optBoolean("status");
                        if (result) {
                            Toast.makeText(SetTagActivity.this, "注册成功",
                                    Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(SetTagActivity.this,
                                    LoginActivity.class);
                            startActivity(intent);
                            // Finishing removes this screen, so going back from the login screen
                            // does not return here.
                            SetTagActivity.this.finish();
                        } else {
                            Toast.makeText(
                                    SetTagActivity.this,
                                    object.optString("info").trim(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable e, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, e, errorResponse);
                        Toast.makeText(SetTagActivity.this, "网络不给力，请检查你的网络配置",
                                Toast.LENGTH_SHORT).show();
                    }

                });

    }

    /**
     * Fills a one-row wheel with the tag names of the type named by title. OK copies the wheel's
     * current text into view, and tid later maps that text back to an id.
     */
    private void createDialog(String title, final TextView view) {
        dialog = controller.createAppDialog(R.layout.genderwheel,
                R.style.AvatarDialog, Gravity.BOTTOM);
        final WheelView wheelView = (WheelView) dialog.findViewById(R.id.gender);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView okbtn = (TextView) dialog.findViewById(R.id.ok);
        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        titleView.setText(title);
        wheelView.setVisibleItems(1);

        tagType = new TagType();
        // An empty list gives an empty string array and an empty wheel.
        List<TagType> tagList = TagType.findByTagType(title);

        String[] strings = new String[tagList.size()];
        for (int i = 0; i < tagList.size(); i++) {
            strings[i] = tagList.get(i).tagName;

        }
        final ArrayAdapter tagAdapter = new ArrayAdapter(this, strings, 0);
        wheelView.setViewAdapter(tagAdapter);

        dialog.show();
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name is written, not an index. tid can only recover the id if this text
                // equals a tag name that TagType.findByTag knows.
                view.setText(tagAdapter.getItemText(wheelView.getCurrentItem()));
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
