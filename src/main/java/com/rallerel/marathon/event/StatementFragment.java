/*
 * Shows a web page in a WebView and links it to native code through Jockey: the page can set the
 * action-bar title and ask for the user's profile, and its JavaScript alerts appear as toasts. A
 * profile request, from the page or from the more button, sends the mobile value back to the page
 * and opens a full-screen popup with five project choices. Picking one stores its label in the
 * "category" preferences under "cmpgroup_name", closes the popup and pushes an InforFragment
 * through the injected Controller. The popup's views exist only after createRegistWindow has run,
 * so their click branches can match only after that.
 */
package com.rallerel.marathon.event;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.rallerel.marathon.ActionBarFragment;
import com.rallerel.marathon.Controller;
import com.rallerel.marathon.widget.jockeyjs.Jockey;
import com.rallerel.marathon.widget.jockeyjs.JockeyHandler;
import com.rallerel.marathon.widget.jockeyjs.JockeyImpl;
import com.wisdom_china.masaike.R;

import java.util.HashMap;
import java.util.Map;

public class StatementFragment extends ActionBarFragment implements View.OnClickListener {

    private WebView webView;
    @Inject
    Controller controller;

    private TextView backBtn;
    /**
     * Replaced by each createRegistWindow call and null until the first one; the back and project
     * buttons dismiss it.
     */
    private PopupWindow notePop;
    /**
     * project1 to project5 hold the five choice labels of the current popup, and their text is the
     * value that gets saved.
     */
    private TextView project1;
    private TextView project2;
    private TextView project3;
    private TextView project4;
    private TextView project5;

    public boolean isFullscreen = false;
    public android.widget.LinearLayout toolbar;

    /**
     * Shared by the Jockey handlers and onClick; it is assigned in onViewCreated, so it is null
     * until the view exists.
     */
    private Jockey jockey;

    public StatementFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_statement, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        backButton.setOnClickListener(this);
        // Cleared here; the page fills it in through the marathonEventSetTitle event.
        titleview.setText("");
        webView = (WebView) view.findViewById(R.id.notice_detail_webView);

        webView.setHapticFeedbackEnabled(false);

        // Scroll bars overlay the content at its edge; the next call sets LOAD_NO_CACHE, so every
        // load goes to the network and ignores any cached copy.
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        //设置缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The shared default Jockey is configured on this WebView before any handler is
        // registered, and every handler is in place before loadUrl, so events from the first load
        // find a handler.
        jockey = JockeyImpl.getDefault();

        // jockey 和 webView建立连接。
        jockey.configure(webView);
        // The client is given to Jockey rather than set on the WebView directly, and it only logs
        // when a page finishes.
        jockey.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("webViewClient", "page finished loading!");
            }
        });

        jockey.on("marathonEventSetTitle", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // String concatenation turns a missing title into the text "null" instead of
                // failing.
                titleview.setText("" + payload.get("title"));
            }
        });

        jockey.on("marathonEventGetUserProfile", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // Only a UserProfile value equal to the exact request text triggers the reply and
                // the popup; this path does the same work as the more button in onClick.
                if(payload.get("UserProfile").equals("请求个人信息")){
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put( "a", mobile );
                    // The mobile value goes to the page under key "a" as the "moblie" event,
                    // before the popup opens.
                    jockey.send("moblie", webView, map);
                    Log.e("jockey", "Things are happening");
                    createRegistWindow();
                }
            }
        });

        // 网页中的alert以Toast显示
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                // confirm() releases the page script that is waiting on the alert, and returning
                // true stops the WebView from showing its own dialog.
                result.confirm();
                return true;
            };
        });


        // Loaded last, after the bridge, the handlers and the chrome client are all set up.
        webView.loadUrl("https://www.race-portal.example/mregister/step1.html");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {

        // backButton and moreBtn are inherited; the popup's views stay null until
        // createRegistWindow runs, so their branches cannot match before then.
        if (view == backButton) {
            getActivity().onBackPressed();
        } else if(view==moreBtn){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put( "a", mobile );
            jockey.send("moblie", webView, map);
            Log.e("jockey", "Things are happening");
            createRegistWindow();
        } else if (view == backBtn) {
            // backBtn belongs to the popup, so notePop is always set when this branch runs.
            notePop.dismiss();
        } else if (view == project1) {
            // commit() writes synchronously, so the chosen label is stored before the popup closes
            // and InforFragment is pushed; projects 2 to 5 repeat this with their own labels.
            SharedPreferences pf = getActivity().getSharedPreferences("category", Context.MODE_PRIVATE);
            pf.edit().putString("cmpgroup_name", project1.getText().toString()).commit();
            Log.e("比赛项目", project1.getText().toString());
            notePop.dismiss();
            controller.pushFragment(new InforFragment());
        } else if (view== project2) {
            SharedPreferences pf = getActivity().getSharedPreferences("category", Context.MODE_PRIVATE);
            pf.edit().putString("cmpgroup_name", project2.getText().toString()).commit();
            Log.e("比赛项目", project2.getText().toString());
            notePop.dismiss();
            controller.pushFragment(new InforFragment());
        } else if (view == project3) {
            SharedPreferences pf = getActivity().getSharedPreferences("category", Context.MODE_PRIVATE);
            pf.edit().putString("cmpgroup_name", project3.getText().toString()).commit();
            Log.e("比赛项目", project3.getText().toString());
            notePop.dismiss();
            controller.pushFragment(new InforFragment());
        } else if (view == project4) {
            SharedPreferences pf = getActivity().getSharedPreferences("category", Context.MODE_PRIVATE);
            pf.edit().putString("cmpgroup_name", project4.getText().toString()).commit();
            Log.e("比赛项目", project4.getText().toString());
            notePop.dismiss();
            controller.pushFragment(new InforFragment());
        } else if (view == project5) {
            SharedPreferences pf = getActivity().getSharedPreferences("category", Context.MODE_PRIVATE);
            pf.edit().putString("cmpgroup_name", project5.getText().toString()).commit();
            Log.e("比赛项目", project5.getText().toString());
            notePop.dismiss();
            controller.pushFragment(new InforFragment());
        }
    }

    /**
     * 选择报名项目的pop
     */
    public void createRegistWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.registration, null);
        // Full-screen and focusable (the last argument), so it covers the WebView and takes input
        // until it is dismissed.
        notePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        notePop.setAnimationStyle(R.style.PopupAnimation);
        assert view != null;
        notePop.setBackgroundDrawable(new BitmapDrawable());
        backBtn = (TextView) view.findViewById(R.id.back_btn);

        project1 = (TextView) view.findViewById(R.id.project1);
        project2 = (TextView) view.findViewById(R.id.project2);
        project3 = (TextView) view.findViewById(R.id.project3);
        project4 = (TextView) view.findViewById(R.id.project4);
        project5 = (TextView) view.findViewById(R.id.project5);

        // Every button reports to the same onClick, which tells them apart by reference.
        backBtn.setOnClickListener(this);
        project1.setOnClickListener(this);
        project2.setOnClickListener(this);
        project3.setOnClickListener(this);
        project4.setOnClickListener(this);
        project5.setOnClickListener(this);
        // The WebView only supplies the window to attach to; with BOTTOM gravity and zero offsets,
        // the full-screen popup fills it.
        notePop.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
    }



}
