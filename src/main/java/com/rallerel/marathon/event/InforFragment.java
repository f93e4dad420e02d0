/*
 * Collects sign-up details on one form screen and lets the user go on to a payment screen only
 * when every required field is filled, an SMS code has been confirmed for the entered mobile, and
 * the agreement view is selected. On success it stores the values in the "userinfo" preferences.
 * The choice fields (sex, birthday, nationality, certificate type and size) block typing and open
 * dialogs built by createAlertDialog, which write the picked value back into the field. The code
 * button sends the mobile to the server through HttpResClient and starts a MyCount countdown, and
 * repeat requests are ignored until that countdown finishes. Code checks run when the code field's
 * focus changes and again on submit. A passed check sets checkedMobile, the shared state the
 * submit test compares with the current mobile text.
 */
package com.rallerel.marathon.event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.http.HttpResClient;
import com.wisdom_china.masaike.R;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * The fragment is its own click listener: onClick compares the tapped view by identity against the
 * injected fields, so a newly clickable field needs both a listener set in onViewCreated and its
 * own branch in onClick.
 */
public class InforFragment extends ActionBarFragment implements OnClickListener {
    @InjectView(R.id.name)
    private EditText nameView;

    @InjectView(R.id.name_bg)
    private LinearLayout name_bg;

    @InjectView(R.id.explain)
    private TextView explainView;

    @InjectView(R.id.sex)
    private EditText sexView;

    @InjectView(R.id.sex_bg)
    private LinearLayout sex_bg;

    @InjectView(R.id.birthday)
    private EditText birthdayView;

    @InjectView(R.id.birthday_bg)
    private LinearLayout birthday_bg;

    @InjectView(R.id.contry)
    private EditText contry;

    @InjectView(R.id.contry_bg)
    private LinearLayout contry_bg;

    @InjectView(R.id.address)
    private EditText address;
    @InjectView(R.id.address_bg)
    private LinearLayout address_bg;

    @InjectView(R.id.email)
    private EditText email;

    @InjectView(R.id.email_bg)
    private LinearLayout email_bg;

    @InjectView(R.id.certypeid)
    private EditText certypeid;
    @InjectView(R.id.certypeid_bg)
    private LinearLayout certypeid_bg;

    @InjectView(R.id.certno)
    private EditText certno;

    @InjectView(R.id.certno_bg)
    private LinearLayout certno_bg;

    @InjectView(R.id.queding)
    private Button quedingButton;
    @InjectView(R.id.checkbox)
    private TextView checkView;

    @InjectView(R.id.fixedline)
    private EditText fixedline;
    @InjectView(R.id.fixedline_bg)
    private LinearLayout fixedline_bg;

    @InjectView(R.id.number)
    private EditText number;

    @InjectView(R.id.train)
    private EditText trainaddr;

    @InjectView(R.id.company)
    private EditText company;
    @InjectView(R.id.size)
    private EditText size;

    @InjectView(R.id.size_bg)
    private LinearLayout size_bg;

    @InjectView(R.id.person)
    private EditText person;

    @InjectView(R.id.person_bg)
    private LinearLayout person_bg;
    @InjectView(R.id.person_link)
    private EditText person_link;

    @InjectView(R.id.person_link_bg)
    private LinearLayout person_link_bg;

    @Inject
    Controller controller;

    /**
     * Holds the last birthday the date dialog accepted; once set, month runs 1–12 because the
     * picker's zero-based month is shifted by one before it is stored.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Holds today's date, read once in onCreate; currentYear is the upper bound for a picked birth
     * year.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    /**
     * 短信验证码输入
     */
    @InjectView(R.id.yzm)
    private TextView yzm;
    /**
     * 获取验证码
     */
    @InjectView(R.id.yzmbtn)
    private TextView yzmbtn;
    /**
     * 验证码bg
     */
    @InjectView(R.id.yzm_bg)
    private LinearLayout yzm_bg;

    /**
     * Is non-null exactly while a countdown runs: it is set when a code is requested and cleared
     * in MyCount.onFinish, so taps on yzmbtn in between are ignored.
     */
    private MyCount mc;

    private String matchId;
    /**
     * The mobile whose SMS code the server last confirmed; null until then.
     */
    private String checkedMobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The date is read once, when the fragment is created, so the year bound does not move
        // while the fragment stays alive.
        final Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH);
        currentDay = c.get(Calendar.DAY_OF_MONTH);
        // Reads key "matchId" from the private preferences file "event"; when the key is absent,
        // the default passed here is returned.
        matchId = getActivity().getSharedPreferences("event", Context.MODE_PRIVATE).getString("matchId", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passes attachToRoot as false because the fragment framework attaches the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_infor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The superclass setup runs before any use of backButton and titleview, which are
        // inherited rather than declared here, and before the injected view fields are used.
        super.onViewCreated(view, savedInstanceState);
        backButton.setOnClickListener(this);
        titleview.setText("报名信息");
        getActivity().getSharedPreferences("submitinfo", Context.MODE_PRIVATE);
        SpannableString ss = new SpannableString(getString(R.string.infor));
        // Gives the explanation text three colour runs: characters 0–8 black, 9–39 blue and 40 to
        // the end black. setSpan throws if an end index passes the text length, so R.string.infor
        // must be at least 40 characters long.
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), 9, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 40, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        explainView.setText(ss);
        sexView.setOnClickListener(this);
        // TYPE_NULL keeps the soft keyboard from editing the field, so its value comes only from
        // the dialog that the click listener opens.
        sexView.setInputType(InputType.TYPE_NULL);
        quedingButton.setOnClickListener(this);
        /**
         * modify the birthday
         */
        birthdayView.setOnClickListener(this);
        birthdayView.setInputType(InputType.TYPE_NULL);
        /**
         * 国籍
         */
        contry.setOnClickListener(this);
        contry.setInputType(InputType.TYPE_NULL);
        address.setOnClickListener(this);
        certypeid.setInputType(InputType.TYPE_NULL);
        /**
         * email
         */
        email.setOnClickListener(this);/**
         * 证件类型
         */
        certypeid.setOnClickListener(this);
        certypeid.setInputType(InputType.TYPE_NULL);
        certno.setOnClickListener(this);
        trainaddr.setOnClickListener(this);
        fixedline.setOnClickListener(this);
        number.setOnClickListener(this);
        company.setOnClickListener(this);

        /**
         * 衣服尺寸
         */
        size.setOnClickListener(this);
        size.setInputType(InputType.TYPE_NULL);
        person.setOnClickListener(this);
        person_link.setOnClickListener(this);
        quedingButton.setOnClickListener(this);
        // Tapping the agreement view flips its selected state, and onClick reads that state on
        // submit, so selected means the user has agreed.
        checkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkView.isSelected()) {
                    checkView.setSelected(false);
                } else {
                    checkView.setSelected(true);
                }
            }
        });
        // yzmbtn requests a code. Taps on yzm and yzm_bg also reach onClick but match none of its
        // branches.
        yzmbtn.setOnClickListener(this);
        yzm.setOnClickListener(this);
        yzm_bg.setOnClickListener(this);
        /**
         * 短信验证码的校验
         */
        yzm.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (yzm.getText().toString().length() != 0) {
                    // A failed check marks yzm_bg red and a passed check marks it white.
                    // Submitting goes ahead only after a passed check for the mobile in the field.
                    checkMobileCaptcha(fixedline.getText().toString(), yzm.getText().toString());
                }
            }
        });
    }

    /**
     * Flips the agreement view's selected state, the same toggle that the listener set in
     * onViewCreated performs.
     */
    public void isSelected(View view) {
        if (checkView.isSelected()) {
            checkView.setSelected(false);
        } else {
            checkView.setSelected(true);
        }
    }

    /**
     * The branches are separate ifs rather than else-ifs; at most one matches because each
     * compares against a different view.
     */
    @Override
    public void onClick(View view) {
        if (view == this.backButton) {
            // Hides the keyboard using the tapped button's window token before leaving, so it does
            // not stay open over the previous screen. This is skipped when the window has no decor
            // view yet.
            View v = getActivity().getWindow().peekDecorView();
                            if (v != null) {
                                InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
            getActivity().onBackPressed();
        }
        if (view == this.quedingButton) {
            View v = getActivity().getWindow().peekDecorView();
                        if (v != null) {
                            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
            Log.e("姓名", "" + nameView.getText());
            // Every required field is set red when empty and white otherwise, so the marks always
            // show the latest submit attempt. For example, a name left empty once and then filled
            // turns white on the next tap.
            if (nameView.getText().toString().length() == 0) {
                name_bg.setBackgroundColor(Color.RED);
            } else {
                name_bg.setBackgroundColor(Color.WHITE);
            }
            if (sexView.getText().toString().length() == 0) {
                sex_bg.setBackgroundColor(Color.RED);
            } else {
                sex_bg.setBackgroundColor(Color.WHITE);
            }
            if (contry.getText().toString().length() == 0) {
                contry_bg.setBackgroundColor(Color.RED);
            } else {
                contry_bg.setBackgroundColor(Color.WHITE);
            }
            if (address.getText().toString().length() == 0) {
                address_bg.setBackgroundColor(Color.RED);
            } else {
                address_bg.setBackgroundColor(Color.WHITE);
            }
            if (email.getText().toString().length() == 0) {
                email_bg.setBackgroundColor(Color.RED);
            } else {
                email_bg.setBackgroundColor(Color.WHITE);
            }
            if (certypeid.getText().toString().length() == 0) {
                certypeid_bg.setBackgroundColor(Color.RED);
            } else {
                certypeid_bg.setBackgroundColor(Color.WHITE);
            }
            if (certno.getText().toString().length() == 0) {
                certno_bg.setBackgroundColor(Color.RED);
            } else {
                certno_bg.setBackgroundColor(Color.WHITE);
            }
            if (size.getText().toString().length() == 0) {
                size_bg.setBackgroundColor(Color.RED);
            } else {
                size_bg.setBackgroundColor(Color.WHITE);
            }
            if (person.getText().toString().length() == 0) {
                person_bg.setBackgroundColor(Color.RED);
            } else {
                person_bg.setBackgroundColor(Color.WHITE);
            }
            if (person_link.getText().toString().length() == 0) {
                person_link_bg.setBackgroundColor(Color.RED);
            } else {
                person_link_bg.setBackgroundColor(Color.WHITE);
            }
            // An SMS code not yet confirmed for this mobile marks its field; a typed one is checked
            // now, as the field may not have lost focus.
            if (!fixedline.getText().toString().equals(checkedMobile)) {
                yzm_bg.setBackgroundColor(Color.RED);
                // The check is asynchronous, so its answer cannot change the submit test just
                // below. After it passes, the user has to tap the button again.
                if (yzm.getText().toString().length() != 0) {
                    checkMobileCaptcha(fixedline.getText().toString(), yzm.getText().toString());
                }
            }
            // Submission goes ahead only when every field listed here is non-empty and the SMS
            // code is confirmed for the mobile. This set includes the mobile field and leaves out
            // birthday, number, company and trainaddr, so those fields never block it.
            if (person_link.getText().toString().length() != 0 &&
                    person.getText().toString().length() != 0 &&
                    size.getText().toString().length() != 0 &&
                    fixedline.getText().toString().length() != 0 &&
                    certno.getText().toString().length() != 0 &&
                    certypeid.getText().toString().length() != 0 &&
                    nameView.getText().toString().length() != 0 &&
                    sexView.getText().toString().length() != 0 && address.getText().toString().length() != 0
                    && email.getText().toString().length() != 0
                    && fixedline.getText().toString().equals(checkedMobile)) {
                // The agreement is tested last: a filled form without agreement shows only the
                // toast, while a failed field test shows nothing but the red marks.
                if (checkView.isSelected()) {
                    // commit() in saveUserInfo writes synchronously, so the values are already
                    // stored when pushFragment creates the next screen.
                    saveUserInfo();
                    controller.pushFragment(new PaymentFragment());
                } else {
                    Toast.makeText(getActivity(), "请同意相关协议", Toast.LENGTH_SHORT)
                            .show();
                }

            }

        }
        if (view == sexView) {
            modifySex();
        }
        if (view == birthdayView) {
            modifyAge();
        }
        if (view == contry) {
            modifyContry();
        }
        if (view == certypeid) {
            modifyCertypeid();
        }
        if (view == size) {
            modifySize();
        }
        if (view == yzmbtn) {
            // The mobile number must be non-empty before a code is requested and the countdown
            // starts. Otherwise only the field is marked red. While a countdown runs, taps do
            // nothing.
            if (fixedline.getText().toString().length() == 0) {
                fixedline_bg.setBackgroundColor(Color.RED);
            } else if (mc == null) {
                fixedline_bg.setBackgroundColor(Color.WHITE);
                // The request is fire-and-forget: the countdown starts whatever the server
                // answers, so a failed send still leaves the button locked for 30 seconds.
                sendMobile(fixedline.getText().toString());
                // The countdown lasts 30,000 ms with one tick each 1,000 ms, so the button label
                // counts down from about 29 to 0. mc is cleared when it finishes.
                mc = new MyCount(30 * 1000, 1000);
                mc.start();
            }
        }
    }

    /**
     * Copies the form into the private "userinfo" preferences with commit(), which blocks until
     * the write finishes. Birthday, tele, TrainExt and company can be stored as empty strings
     * because submit does not require them. Train, companyTele and city_names get fixed literal
     * values instead of field text, and the "mobile" key takes the fixedline field.
     */
    private void saveUserInfo() {
        SharedPreferences pf = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        pf.edit().putString("Cn_name", nameView.getText().toString())
                .putString("Sex_name", sexView.getText().toString())
                .putString("Birthday", birthdayView.getText().toString())
                .putString("Contry", contry.getText().toString())
                .putString("Homeaddr", address.getText().toString())
                .putString("Certype_name", certypeid.getText().toString())
                .putString("Certno", certno.getText().toString())
                .putString("mobile", fixedline.getText().toString())
                .putString("tele", number.getText().toString())
                .putString("email", email.getText().toString())
                .putString("Train", "五道口")
                .putString("TrainExt", trainaddr.getText().toString())
                .putString("company", company.getText().toString())
                .putString("companyTele", "123456")
                .putString("clothSize", size.getText().toString())
                .putString("Emergency_person", person.getText().toString())
                .putString("Emergency_link", person_link.getText().toString())
                .putString("city_names", "北京市,海淀区,西三旗")
                .commit();
    }

    /**
     * Item index 1 writes "女" and any other index writes "男", so the stored label depends only on
     * position, not on the text in R.array.sexes.
     */
    private void modifySex() {
        AlertDialog.Builder builder = createAlertDialog("性别");
        builder.setItems(getResources().getStringArray(R.array.sexes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 1) {
                            sexView.setText("女");
                        } else {
                            sexView.setText("男");
                        }
                    }
                });
        // A touch outside the dialog cancels it without a choice, which leaves the field
        // unchanged.
        builder.show().setCanceledOnTouchOutside(true);
    }

    private void modifyAge() {
        AlertDialog.Builder builder = createAlertDialog("请选择生日日期");
        final DatePicker datePicker = new DatePicker(getActivity());
        builder.setView(datePicker).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // year is assigned before the range test, so a rejected pick still
                        // replaces it, while month and day keep their earlier values.
                        year = datePicker.getYear();
                        // Only years after the current one are rejected, so any date in the
                        // current year passes.
                        if (year > currentYear) {
                            Log.e("出生日期", year + "-" + month);
                            Toast.makeText(getActivity(), "输入有误，请重新输入", Toast.LENGTH_LONG).show();
                        } else {
                            // Example: a picker month of 2 (zero-based) and day 5 give month 3 and
                            // the text "Y-3-5", with no zero padding.
                            month = datePicker.getMonth() + 1;
                            day = datePicker.getDayOfMonth();
                            birthdayView.setText(year + "-" + month + "-" + day);
                        }
                    }
                });
        builder.show().setCanceledOnTouchOutside(true);
    }

    private void modifyContry() {
        AlertDialog.Builder builder = createAlertDialog("请选择国籍");
        builder.setItems(getResources().getStringArray(R.array.contry),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Re-reads the same array resource that filled the list, so index which
                        // maps to the item the user tapped.
                        contry.setText(getResources().getStringArray(
                                R.array.contry)[which]);
                    }
                });
        builder.show().setCanceledOnTouchOutside(true);
    }

    private void modifyCertypeid() {
        AlertDialog.Builder builder = createAlertDialog("请选择类型");
        builder.setItems(getResources().getStringArray(R.array.certypeid),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        certypeid.setText(getResources().getStringArray(
                                R.array.certypeid)[which]);
                    }
                });
        builder.show().setCanceledOnTouchOutside(true);
    }

    private void modifySize() {
        AlertDialog.Builder builder = createAlertDialog("请选择衣服尺码");
        builder.setItems(getResources().getStringArray(R.array.size),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        size.setText(getResources().getStringArray(
                                R.array.size)[which]);
                    }
                });
        builder.show().setCanceledOnTouchOutside(true);
    }

    /**
     * Builds a dialog with a custom title and a "取消" negative button. Its null listener means the
     * button only dismisses the dialog. Callers add items or a view and call show() themselves.
     */
    private AlertDialog.Builder createAlertDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View titleView = inflater.inflate(R.layout.alert_dialog_title_view,
                null);
        assert titleView != null;
        // The title is the TextView found inside the inflated layout, not the layout root.
        TextView title_view = (TextView) titleView
                .findViewById(R.id.dialog_text);
        title_view.setText(title);
        builder.setCustomTitle(title_view).setNegativeButton("取消", null);
        return builder;
    }

    /**
     * Asks the server to send an SMS code to the given mobile. A status of 1 changes nothing on
     * screen, and any other status shows the server's info text as a toast.
     */
    private void sendMobile(String mobile) {
        HttpResClient.sendMobile(mobile, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject object) {
                super.onSuccess(statusCode, headers, object);
                // An answer that comes after the user has left the screen is dropped.
                if (!isAdded()) {
                    return;
                }
                Log.e("发送验证码-->>", object.toString());
                // status is trimmed and parsed as an integer string, and only the value 1 counts
                // as sent.
                int result = Integer.parseInt(object.optString("status").trim());
                switch (result) {
                    case 1:// 成功
                        object.optJSONObject("data");
                        break;
                    default:
                        Toast.makeText(getActivity(), object.optString("info").trim(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                // When isAdded is false the fragment has no activity, so there is no context for
                // the toast.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Is an inner class so its callbacks can update yzmbtn and clear mc. It is created and started
     * from onClick on the main thread, where its callbacks run.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {            //执行完成所有的计时所做的事件
            yzmbtn.setText("获取验证码");
            // Clearing mc re-enables the yzmbtn branch in onClick, so the next tap can request a
            // new code.
            mc = null;

        }

        @Override
        public void onTick(long millisUntilFinished) {                //设置当前时间,每隔1000毫秒调用一次方法
            // Integer division floors the remaining time: 29,999 ms shows as 29.
            yzmbtn.setText("30秒后(" + millisUntilFinished / 1000 + ")重新获取");
        }
    }

    /**
     * 短信验证码
     */
    private void checkMobileCaptcha(final String mobile, String captcha) {
        // mobile is captured as final, so a passed check records the number that was actually
        // checked, not whatever the field holds when the answer arrives.
        HttpResClient.checkMobileCaptcha(mobile, captcha, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject object) {
                super.onSuccess(statusCode, headers, object);
                // An answer that comes after the user has left the screen is dropped.
                if (!isAdded()) {
                    return;
                }
                Log.e("校验验证码-->>", object.toString());
                // The Register module answers with a boolean "status".
                int result = object.optBoolean("status") ? 1 : 0;
                switch (result) {
                    case 1:// 成功
                        object.optJSONObject("data");
                        yzm_bg.setBackgroundColor(Color.WHITE);
                        checkedMobile = mobile;
                        break;
                    default:
                        // A failed check clears any earlier confirmation, even one for another
                        // number, so submit stays blocked until a check passes again.
                        checkedMobile = null;
                        Toast.makeText(getActivity(), object.optString("info").trim(), Toast.LENGTH_SHORT).show();
                        yzm_bg.setBackgroundColor(Color.RED);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                if (!isAdded()) {
                    return;
                }
                // A network failure leaves checkedMobile and the code field's background as they
                // were.
                Toast.makeText(getActivity(), "网络不给力，请检查你的网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
