/*
 * Lets the user pick a hospital and returns the choice to the calling screen. init shows a loading
 * view and posts an empty parameter map through a Volley queue; the response listener stores the
 * list and posts message 2000, or 2001 on error, to the inherited handler. handleMessage attaches
 * the list to the adapter or only dismisses the loading view. Tapping a row sets RESULT_OK with
 * the hospital's id and name and finishes.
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
import com.galratra.spreadbeauty.bean.HospitalListDataBaseBean;
import com.galratra.spreadbeauty.bean.HospitalListDataBean;
import com.galratra.spreadbeauty.util.FileUtil;
import com.galratra.spreadbeauty.util.http.GsonErrorListener;
import com.galratra.spreadbeauty.util.http.GsonRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseHospitalActivity extends SubPageFragmentActivity {
    private RequestQueue mQueue;

    private ListView mListView;
    /**
     * Filled by the response listener; the adapter receives this same reference, so click
     * positions index both alike.
     */
    private List<HospitalListDataBean> dataList;
    private ChooseHospitalAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_hospital_view);

        init();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps its dispatchers from processing a still-pending request after
        // the activity is destroyed.
        mQueue.stop();
        super.onDestroy();
    }

    private void init(){
        setTitle("选择医院");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        adapter = new ChooseHospitalAdapter(this);
        mQueue = Volley.newRequestQueue(this);

        mListView = (ListView) findViewById(R.id.choose_hospital_list);
        // The chosen row's hid and name return as hospital_id and hospital_name, so the caller
        // must have started this screen for a result.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                it.putExtra("hospital_id", dataList.get(position).getHid());
                it.putExtra("hospital_name", dataList.get(position).getName());
                setResult(Activity.RESULT_OK, it);
                finish();
            }
        });

        // The loading view stays until handleMessage receives 2000 or 2001.
        showLoadingView(false);
        getDataFromServer();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 2000:
                // Unlike the doctor screen, there is no empty branch: whatever list the response
                // held is attached as is.
                adapter.setData(dataList);
                mListView.setAdapter(adapter);

                dismissLoadingView();
                break;
            case 2001:
                dismissLoadingView();
                break;
        }
        // Every message is also handed on to the superclass.
        return super.handleMessage(msg);
    }

    private void getDataFromServer(){
        String url = ((GlobalVariable) getApplication()).getGetHospitalsAPI();
        FileUtil.saveLog(url);
        // The request sends no parameters, so every call asks for the same list.
        Map<String,String> params = new HashMap<String,String>();
        GsonRequest<HospitalListDataBaseBean> gsonRequest = new GsonRequest<HospitalListDataBaseBean>(
                this,
                Request.Method.POST,
                url,
                HospitalListDataBaseBean.class,
                new Response.Listener<HospitalListDataBaseBean>(){
                    @Override
                    public void onResponse(HospitalListDataBaseBean baseBean) {
                        // The list is stored here and displayed later by the handler on code 2000.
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
