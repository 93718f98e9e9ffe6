/*
 * Lets the user pick a doctor and returns that choice to the calling screen. init reads the
 * hospital id and type from the launching Intent, shows a loading view and posts them to the
 * server through a Volley queue. The response listener stores the list and posts message 2000, or
 * 2001 on error, to the inherited handler; handleMessage then dismisses the loading view and shows
 * either the list or the no-data view. Tapping a row sets RESULT_OK with the doctor's id and name
 * and finishes.
 */
package com.galratra.spreadbeauty.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.DoctorListDataBaseBean;
import com.galratra.spreadbeauty.bean.DoctorListDataBean;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.http.GsonErrorListener;
import com.galratra.spreadbeauty.util.http.GsonRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseDoctorActivity extends SubPageFragmentActivity {
    private RequestQueue mQueue;

    private ListView mListView;
    /**
     * Holds the server's list; the adapter receives this same reference, so row positions index
     * both alike.
     */
    private List<DoctorListDataBean> dataList;
    private ChooseDoctorAdapter adapter;

    private View noDataView;

    /**
     * Request filters that init replaces with the Intent extras; hid becomes null when the extra
     * is absent, and type falls back to 0.
     */
    private String hid = "";
    private int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_doctor_view);

        init();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue here keeps its dispatchers from handling any request still pending
        // after the activity is destroyed.
        mQueue.stop();
        super.onDestroy();
    }

    private void init(){
        setTitle("选择医生");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        hid = getIntent().getStringExtra("hid");
        type = getIntent().getIntExtra("type", 0);

        adapter = new ChooseDoctorAdapter(this);
        mQueue = Volley.newRequestQueue(this);

        mListView = (ListView) findViewById(R.id.choose_doctor_list);
        // The chosen row's did and name go back as doctor_id and doctor_name, so the caller must
        // have started this screen for a result to receive them.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                it.putExtra("doctor_id", dataList.get(position).getDid());
                it.putExtra("doctor_name", dataList.get(position).getName());
                setResult(Activity.RESULT_OK, it);
                finish();
            }
        });

        // Both the list and the no-data view start hidden so only the loading view shows until a
        // result arrives.
        mListView.setVisibility(View.GONE);

        noDataView = findViewById(R.id.doctor_nodata);
        noDataView.setVisibility(View.GONE);

        // The loading view stays up until handleMessage dismisses it on either the 2000 or the
        // 2001 code.
        showLoadingView(false);
        getDataFromServer();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 2000:
                dismissLoadingView();

                // A null or empty list shows the no-data view and never attaches the adapter.
                if(dataList == null || dataList.size() == 0){
                    mListView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }else {
                    mListView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);

                    adapter.setData(dataList);
                    mListView.setAdapter(adapter);
                }
                break;
            case 2001:
                dismissLoadingView();
                break;
        }
        // Every message, handled here or not, is also passed to the superclass.
        return super.handleMessage(msg);
    }

    private void getDataFromServer(){
        String url = ((GlobalVariable) getApplication()).getGetHospitalDoctorsAPI();
        FileUtil.saveLog(url);
        Map<String,String> params = new HashMap<String,String>();
        params.put("hid", hid);
        // The type goes as text, so type 3 is posted as "3".
        params.put("type", type + "");
        GsonRequest<DoctorListDataBaseBean> gsonRequest = new GsonRequest<DoctorListDataBaseBean>(
                this,
                Request.Method.POST,
                url,
                DoctorListDataBaseBean.class,
                new Response.Listener<DoctorListDataBaseBean>(){
                    @Override
                    public void onResponse(DoctorListDataBaseBean baseBean) {
                        // The list is stored and the UI update is deferred to the handler instead
                        // of being done in the listener.
                        dataList = baseBean.getData();

                        mHandler.sendEmptyMessage(2000);
                    }
                },new GsonErrorListener(this){
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                mHandler.sendEmptyMessage(2001);
            }
        }, params);

        mQueue.add(gsonRequest);
    }
}
