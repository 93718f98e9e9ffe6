/*
 * Collects a booking's contact details, takes a WeChat payment when the price is positive, and
 * then submits the booking order to the server. init reads the booking data from the launching
 * intent, prefills the form from the cached login user and wires the confirm button. On the paid
 * path, confirm requests a prepay order; message 5000 then calls wxPay, the broadcast receiver
 * turns WeChat's result into 3000 or 3001, and 3000 submits the order. At zero price the order is
 * submitted at once. Network and broadcast callbacks only post message codes to mHandler, so
 * dialogs, the loading view and finish all run in handleMessage.
 */
package com.galratra.spreadbeauty.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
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
import com.galratra.spreadbeauty.bean.UserInfoDataBean;
import com.galratra.spreadbeauty.bean.WxPayDataBaseBean;
import com.galratra.spreadbeauty.bean.WxPayDataBean;
import com.galratra.spreadbeauty.topic.ChooseDatePopActivity;
import com.galratra.spreadbeauty.topic.ChooseDoctorActivity;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.MD5;
import com.galratra.spreadbeauty.util.Util;
import com.galratra.spreadbeauty.util.http.GsonErrorListener;
import com.galratra.spreadbeauty.util.http.GsonRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class WxPayActivity extends SubPageFragmentActivity {
    private RequestQueue mQueue;
    /**
     * The two request codes let onActivityResult tell a doctor pick from a birth date pick.
     */
    public static final int REQUEST_CHOOSE_DOCTOR_CODE = 100;
    public static final int REQUEST_CHOOSE_DATE_CODE = 200;
    private String did, hid;
    private String pid, spid;
    private String tid;
    private String u_name, u_phone;
    /**
     * Picks the flow at confirm: above 0 pays first, 0 or below submits the order directly.
     */
    private double order_price = 0;
    private TextView project_name, doctor_name, confirm_btn, hospital_name;
    private EditText user_name, user_phone;
    private boolean is_select_doctor = false;
    private String h_name, d_name, p_title, p_name, sp_name;
    private RadioGroup user_sex_gp;
    /**
     * 1 means male and 2 female, kept in step with the sex radio group.
     */
    private int u_sex = 1;
    private String u_brith;
    private TextView user_born_date;
    private RelativeLayout born_date_layout;
    /**
     * Filled by the prepay response before message 5000 is posted, and read by wxPay for the
     * nonce, prepay id and timestamp.
     */
    private WxPayDataBean dataBean;
    private IWXAPI mWxApi = null;
    /**
     * Registered in init and unregistered once in onDestroy, which then nulls it.
     */
    private WxPayReceiver wxpayReceiver = new WxPayReceiver();
    private String topic_id;
    private String product_id;

    private UserInfoDataBean infoBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_pay_view);
        init();
    }

    private void init() {
        setTitle("预约信息");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        mQueue = Volley.newRequestQueue(this);
        // Pay results arrive as this broadcast action, with the outcome in the int extra
        // pay_result.
        IntentFilter filter = new IntentFilter("wechat_pay_broadcast");
        registerReceiver(wxpayReceiver, filter);

        tid = getIntent().getStringExtra("tid");
        pid = getIntent().getStringExtra("p_pid");
        spid = getIntent().getStringExtra("p_spid");
        p_name = getIntent().getStringExtra("p_name");
        sp_name = getIntent().getStringExtra("sp_name");
        p_title = getIntent().getStringExtra("p_title");
        hid = getIntent().getStringExtra("h_id");
        h_name = getIntent().getStringExtra("h_name");
        did = getIntent().getStringExtra("d_id");
        d_name = getIntent().getStringExtra("d_name");
        order_price = NumberUtils.toDouble(getIntent().getStringExtra("order_price"));
        product_id = getIntent().getStringExtra("product_id");
        topic_id = getIntent().getStringExtra("topic_id");

        // May be null; the prefill block below checks it before use.
        infoBean = ((GlobalVariable) getApplication()).getLoginData().getUser_info();

        project_name = (TextView) findViewById(R.id.project_name);
        project_name.setText(Util.ShowNameStyle(sp_name));

        hospital_name = (TextView) findViewById(R.id.hospital_name);
        hospital_name.setText(h_name);

        doctor_name = (TextView) findViewById(R.id.doctor_name);
        doctor_name.setText(d_name);
        // The doctor picker gets the hospital id, and its answer comes back under
        // REQUEST_CHOOSE_DOCTOR_CODE.
        doctor_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(WxPayActivity.this, ChooseDoctorActivity.class);
                it.putExtra("hid", hid);
                startActivityForResult(it, REQUEST_CHOOSE_DOCTOR_CODE);
            }
        });

        user_name = (EditText) findViewById(R.id.user_name);
        View sexLayout = (View) findViewById(R.id.user_sex_layout);
        // The sex and birth date views are hidden, but their values are still filled from the user
        // info below.
        sexLayout.setVisibility(View.GONE);
        user_sex_gp = (RadioGroup) findViewById(R.id.user_sex_gp);
        user_sex_gp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.sex_male_bt:
                        u_sex = 1;
                        break;
                    case R.id.sex_female_bt:
                        u_sex = 2;
                        break;
                    default:
                        break;
                }
            }
        });
        user_sex_gp.setVisibility(View.GONE);

        born_date_layout = (RelativeLayout) findViewById(R.id.born_date_layout);
        born_date_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(WxPayActivity.this, ChooseDatePopActivity.class);
                startActivityForResult(it, REQUEST_CHOOSE_DATE_CODE);
            }
        });
        born_date_layout.setVisibility(View.GONE);
        user_born_date = (TextView) findViewById(R.id.user_born_date);

        user_phone = (EditText) findViewById(R.id.user_phone);

        if (infoBean != null) {
            if (StringUtils.isNotEmpty(infoBean.getRealname()))
                user_name.append(infoBean.getRealname());
            // Any sex value other than 2, including 0, checks the male button and sets u_sex to 1.
            if (infoBean.getSex() == 2) {
                user_sex_gp.check(R.id.sex_female_bt);
                u_sex = 2;
            } else {
                user_sex_gp.check(R.id.sex_male_bt);
                u_sex = 1;
            }
            if (infoBean != null) {
                // A birth value of 0 counts as unset; otherwise it is kept as its digit string and
                // shown as yyyy.MM.dd.
                if (infoBean.getBirth() != 0) {
                    u_brith = infoBean.getBirth() + "";
                    user_born_date.setText(Util.changeDate(infoBean.getBirth(), "yyyy.MM.dd"));
                }
            }

            if (StringUtils.isNotEmpty(infoBean.getPhone())) {
                user_phone.setText(infoBean.getPhone());
                u_phone = infoBean.getPhone();
            }
        }

        confirm_btn = (TextView) findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read again here, so edits override the prefilled values;
                // isNotBlank rejects empty or whitespace-only input.
                u_name = user_name.getText().toString();
                u_phone = user_phone.getText().toString();
                if (StringUtils.isNotBlank(u_name) && StringUtils.isNotBlank(u_phone)) {
                    // Each path's outcome message dismisses this loading view, except 3000, which
                    // leaves it up while the order request runs.
                    showLoadingView(false);
                    if (order_price > 0) {
                        sendDataToServer(); // 先支付，支付成功后再提交预约(3000)
                    } else {
                        sendOrderToServer();
                    }
                } else
                    messageDialog.showDialogMessage("请填写必要的信息");
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 2000 is an order accepted, 2001 a request error, 3000 and 3001 payment success and
        // failure, and 5000 a prepay order ready for WeChat.
        switch (msg.what) {
            case 2000:
                // Writes the entered name and phone back into the cached user info, so the next
                // booking form is prefilled with them.
                dismissLoadingView();
                // 更新缓存的 用户信息名字和电话
                if (((GlobalVariable) getApplication()).getLoginData() != null && ((GlobalVariable) getApplication()).getLoginData().getUser_info() != null) {
                    ((GlobalVariable) getApplication()).getLoginData().getUser_info().setRealname(u_name);
                    ((GlobalVariable) getApplication()).getLoginData().getUser_info().setPhone(u_phone);
                }
                messageDialog.showDialogMessage("您的预约已受理，我们会与您联系，请耐心等候");
                finish();
                break;
            case 2001:
                dismissLoadingView();
                break;
            // The loading view stays shown here because sendOrderToServer follows, and its 2000 or
            // 2001 reply dismisses it.
            case 3000:
                messageDialog.showDialogMessage("支付成功");
                sendOrderToServer();
                break;
            case 3001:
                dismissLoadingView();
                messageDialog.showDialogMessage("支付失败");
                break;
            case 4000:
                dismissLoadingView();
                messageDialog.showDialogMessage("预约成功");
                finish();
                break;
            case 4001:
                dismissLoadingView();
                messageDialog.showDialogMessage("生成订单失败");
                break;
            case 5000: // 支付订单已生成，调起微信支付
                wxPay();
                break;
        }
        // Every message, handled or not, is also passed to the superclass handler.
        return super.handleMessage(msg);
    }

    private void sendDataToServer() {
        String url = ((GlobalVariable) getApplication()).getGetWxPayOrderAPI();
        FileUtil.saveLog(url);
        Map<String, String> params = new HashMap<String, String>();
        // total_fee is sent in hundredths of the price unit, and the long cast drops any fraction;
        // for example 12.5 becomes "1250".
        params.put("total_fee", String.valueOf((long) (order_price * 100)));
        params.put("body", p_name);
        params.put("detail", "预约费");
        GsonRequest<WxPayDataBaseBean> gsonRequest = new GsonRequest<WxPayDataBaseBean>(
                this, Request.Method.POST, url, WxPayDataBaseBean.class,
                new Response.Listener<WxPayDataBaseBean>() {
                    @Override
                    public void onResponse(WxPayDataBaseBean baseBean) {
                        // The bean is stored before the message is posted, so wxPay on the handler
                        // thread sees it.
                        dataBean = baseBean.getData();
                        mHandler.sendEmptyMessage(5000);
                    }
                }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // A failed prepay request posts the same 2001 as a failed order, which only
                // dismisses the loading view.
                mHandler.sendEmptyMessage(2001);
            }
        }, params);
        mQueue.add(gsonRequest);
    }

    private void sendOrderToServer() {
        String url = ((GlobalVariable) getApplication()).getGetCreateorderAPI();
        FileUtil.saveLog(url);
        Map<String, String> params = new HashMap<String, String>();
        // Each parameter below is added only when non-empty, so the server gets an absent key
        // rather than an empty value.
        String uid = ((GlobalVariable) getApplication()).getLoginData().getUser_info().getUid();
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        if (!TextUtils.isEmpty(hid)) {
            params.put("hid", hid);
        }
        if (!TextUtils.isEmpty(pid)) {
            params.put("pitems", pid);
        }
        if (!TextUtils.isEmpty(spid)) {
            params.put("spitems", spid);
        }
        if (!TextUtils.isEmpty(p_name)) {
            params.put("pnames", p_name);
        }
        if (!TextUtils.isEmpty(sp_name)) {
            params.put("spnames", sp_name);
        }
        if (!TextUtils.isEmpty(tid)) {
            params.put("tid", tid);
        }
        if (!TextUtils.isEmpty(product_id)) {
            params.put("product_id", product_id);
        }
        if (!TextUtils.isEmpty(topic_id)) {
            params.put("topic_id", topic_id);
        }
        if (!TextUtils.isEmpty(u_name)) {
            params.put("name", u_name);
        }
        if (!TextUtils.isEmpty(u_phone)) {
            params.put("phone", u_phone);
        }

        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
                this, Request.Method.POST, url, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {
                        // Any response that parses posts 2000; the body's content is not checked
                        // here.
                        mHandler.sendEmptyMessage(2000);
                    }
                }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                mHandler.sendEmptyMessage(2001);
            }
        }, params);
        mQueue.add(gsonRequest);
    }

    private void wxPay() {
        // A new API instance is created and registered with the app id on each payment.
        mWxApi = WXAPIFactory.createWXAPI(this, GlobalVariable.WECHAT_APP_ID, false);
        mWxApi.registerApp(GlobalVariable.WECHAT_APP_ID);

        // Shows the dialog only; execution goes on to build and send the request.
        if (!mWxApi.isWXAppInstalled()) {
            messageDialog.showDialogMessage("未安装微信客户端，请下载安装");
        }

        // Builds the signature base string with the keys in ascending order (appid, noncestr,
        // package, partnerid, prepayid, timestamp). Every value here must equal the matching
        // PayReq field set below.
        String signValue = "appid=" + GlobalVariable.WECHAT_APP_ID + "&noncestr=" + dataBean.getNoncestr()
                + "&package=Sign=WXPay&partnerid=" + GlobalVariable.WECHAT_PAY_ID
                + "&prepayid=" + dataBean.getPrepay_id() + "&timestamp=" + dataBean.getTimestamp();

        String signTemp = signValue + "&key=" + GlobalVariable.WECHAY_PAY_SIGN_KEY;

        // The signature is the uppercased MD5 hex of the base string with the merchant key
        // appended as a final key= pair.
        String sign = MD5.getMessageDigest(signTemp.getBytes()).toUpperCase();

        PayReq request = new PayReq();
        request.appId = GlobalVariable.WECHAT_APP_ID;
        request.nonceStr = dataBean.getNoncestr();
        // Must stay identical to the package value used in the signed string above.
        request.packageValue = "Sign=WXPay";
        request.partnerId = GlobalVariable.WECHAT_PAY_ID;
        request.prepayId = dataBean.getPrepay_id();
        request.timeStamp = dataBean.getTimestamp();
        request.sign = sign;

        mWxApi.sendReq(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are used, so a cancelled picker keeps the earlier doctor or date.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CHOOSE_DOCTOR_CODE == requestCode) {
                did = data.getStringExtra("doctor_id");
                doctor_name.setText(data.getStringExtra("doctor_name"));
            } else if (REQUEST_CHOOSE_DATE_CODE == requestCode) {
                // date_time becomes the stored birth value, and date_text is only the display
                // form.
                u_brith = data.getStringExtra("date_time");
                user_born_date.setText(data.getStringExtra("date_text"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The null check together with nulling the field keeps the receiver from being
        // unregistered twice.
        if (wxpayReceiver != null) {
            unregisterReceiver(wxpayReceiver);
            wxpayReceiver = null;
        }
        // Stopping the queue halts its dispatchers, so requests still queued are not processed
        // after the activity ends.
        mQueue.stop();
        super.onDestroy();
    }

    class WxPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to -2 and is treated as failure. 0 maps to success (3000),
            // -1 and -2 map to failure (3001), and any other code posts nothing, which leaves the
            // loading view shown.
            int pay_result = intent.getIntExtra("pay_result", -2);
            switch (pay_result) {
                case 0:
                    mHandler.sendEmptyMessage(3000);
                    break;
                case -1:
                    mHandler.sendEmptyMessage(3001);
                    break;
                case -2:
                    mHandler.sendEmptyMessage(3001);
                    break;
                default:
                    break;
            }
        }
    }
}
