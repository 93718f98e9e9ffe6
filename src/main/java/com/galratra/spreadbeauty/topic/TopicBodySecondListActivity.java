/*
 * Lists the sub-items of one main item received as the "body_first_item" parcelable and uses it
 * for the title. Tapping a row returns the main item's pid and name plus the chosen sub-item's
 * spid and name to the caller via setResult, then closes.
 */
package com.galratra.spreadbeauty.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.ItemDataBean;
import com.galratra.spreadbeauty.bean.ItemSecondDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 人体部位
 * 
 *
 */
public class TopicBodySecondListActivity extends SubPageFragmentActivity {
	private ItemDataBean dataBean;
	private TopicBodySecondAdapter adapter;
	private List<ItemSecondDataBean> adapterData = new ArrayList<ItemSecondDataBean>();
	private ListView mListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_body_second_view);
		init();
	}

	private void init() {
		dataBean = (ItemDataBean) getIntent().getParcelableExtra("body_first_item");
		// Assumes the extra is present; the whole screen is built from this bean.
		setTitle(dataBean.getItemname());
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		adapterData = dataBean.getSubitems();
		adapter = new TopicBodySecondAdapter(this);
		adapter.setData(adapterData);
		
		mListView = (ListView) findViewById(R.id.topic_body_list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Negative ids are ignored so that no result is set for them.
				if ((int)id < 0) {
					return;
				}
				Intent it = new Intent();
				it.putExtra("body_pid", dataBean.getPid());
				it.putExtra("body_ptext", dataBean.getItemname());
				// The adapter's getItemId returns the position, so the id indexes adapterData
				// directly.
				it.putExtra("body_id", adapterData.get((int) id).getSpid());
				it.putExtra("body_text", adapterData.get((int) id).getItemname());
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}
	
	
}
