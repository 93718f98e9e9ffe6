/*
 * Collects a name, age, phone and a hospital chosen in ChooseHospitalActivity, then posts them
 * with Volley to the URL from getGetVerifyAPI. The hospital comes back through onActivityResult,
 * and the text fields are read when the confirm button is pressed. The request goes out only when
 * all four values are non-empty. The Volley listeners post 2000 on a response and 2001 on an error
 * to mHandler, and handleMessage then hides the loading view and, on 2000, closes the screen.
 */
package com.galratra.spreadbeauty.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.BaseJsonBean;
import com.galratra.spreadbeauty.topic.ChooseHospitalActivity;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.http.GsonErrorListener;
import com.galratra.spreadbeauty.util.http.GsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AuthCounselorActivity extends SubPageFragmentActivity {

    private EditText name_edit, age_edit, phone_edit;
    private RelativeLayout belong_hospital_layout;
    private TextView belong_hospital;
    private TextView confirm_btn;
    /**
     * Copies of the form values, set on confirm.
     */
    private String name, age, phone, hospital;
    /**
     * Set only by onActivityResult, so until a hospital is chosen it is null and confirm does
     * nothing.
     */
    private String hospital_id;
    /**
     * Created in init and stopped in onDestroy, which halts its dispatch threads when the screen
     * goes away.
     */
    private RequestQueue mQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_counselor_view);
        init();
    }

    @Override
    protected void onDestroy() {
        mQueue.stop();
        super.onDestroy();
    }

    private void init() {
        setTitle("认证播美达人");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        mQueue = Volley.newRequestQueue(this);
        name_edit = (EditText)findViewById(R.id.name_edit);
        age_edit = (EditText)findViewById(R.id.age_edit);
        phone_edit = (EditText)findViewById(R.id.phone_edit);
        belong_hospital_layout = (RelativeLayout)findViewById(R.id.belong_hospital_layout);
        belong_hospital_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(AuthCounselorActivity.this, ChooseHospitalActivity.class);
                // Request code 0 is not checked in onActivityResult, so any OK result is read as a
                // hospital choice.
                startActivityForResult(it, 0);
            }
        });
        belong_hospital = (TextView)findViewById(R.id.belong_hospital);
        confirm_btn = (TextView)findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                name = name_edit.getText().toString();
                age = age_edit.getText().toString();
                phone = phone_edit.getText().toString();
                // Any empty field, or no hospital chosen, leaves the button with no effect and no
                // message.
                if (StringUtils.isNotEmpty(name)&&StringUtils.isNotEmpty(age)&&StringUtils.isNotEmpty(phone)&&StringUtils.isNotEmpty(hospital_id)) {
                    sendDataToServer();
                    // The request is asynchronous, so the loading view shown after queuing it is
                    // up before the listeners' message can arrive.
                    showLoadingView(false);
                }
            }
        });
    }

    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            // Success dismisses the loading view and closes the form; failure (2001) only
            // dismisses it, leaving the entries for another try.
            case 2000:
                dismissLoadingView();
                finish();
                break;
            case 2001:
                dismissLoadingView();
                break;

        }
        return super.handleMessage(msg);
    }

    private void sendDataToServer() {
        String url = ((GlobalVariable)getApplication()).getGetVerifyAPI();
        FileUtil.saveLog(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("age", age);
        params.put("phone", phone);
        params.put("hid", hospital_id);
        // The response body is parsed into BaseJsonBean but not inspected, so any parsed response
        // counts as success; errors go through the GsonErrorListener subclass's
        // onGsonErrorRespinse.
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this,
                Request.Method.POST, url,
                BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {
                        mHandler.sendEmptyMessage(2000);

                    }
                }, new GsonErrorListener(this) {
                    public void onGsonErrorRespinse(VolleyError error) {
                       mHandler.sendEmptyMessage(2001);
                    }
                }, params);
        mQueue.add(gsonRequest);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps any previous choice; an OK result overwrites both the id and the
        // shown hospital name.
        if (RESULT_OK == resultCode) {
            hospital_id = data.getStringExtra("hospital_id");
            hospital = data.getStringExtra("hospital_name");
            belong_hospital.setText(hospital);
        }
    }
}
