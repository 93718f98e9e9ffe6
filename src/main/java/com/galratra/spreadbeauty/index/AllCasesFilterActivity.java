/*
 * Lets the user pick one treatment item and one city from lists passed in the launching Intent,
 * then returns both picks as the activity result. init marks the preselected entry in each list,
 * and a radio group swaps which of two adapters the single ListView shows. The adapters report row
 * taps by sending 3000 (item) or 4000 (city) through the inherited mHandler, and handleMessage
 * copies the tapped entry's id into item_id or cid. The menu action with id 100 sends 2000, which
 * packs both ids into the result Intent and finishes.
 */
package com.galratra.spreadbeauty.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.CityListDataBean;
import com.galratra.spreadbeauty.bean.ItemDataBean;

import java.util.List;

public class AllCasesFilterActivity extends SubPageFragmentActivity {
	private ListView mListView;
	private RadioGroup select_rg;
	private AllCasesFilterItemAdapter itemAdapter;
	private AllCasesFilterCitysAdapter citysAdapter;
	
	private List<ItemDataBean> items;
	private List<CityListDataBean> citys;
	
	/**
	 * Current picks, returned as the extras item_id and city_id; either becomes null when the
	 * launching Intent lacks pid or cid.
	 */
	private String item_id = "";
	private String cid = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_cases_filter_view);
		
		init();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 100, Menu.NONE, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(100 == item.getItemId()) {
			mHandler.sendEmptyMessage(2000);
        }
		return super.onOptionsItemSelected(item);
	}
	
	private void init() {
		this.setTitle("筛选");
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setDisplayShowTitleEnabled(true);
		this.getActionBar().setDisplayShowHomeEnabled(false);
		
		this.showLoadingView(false);
		
		// When pid matches an entry only that one is marked, e.g. pid "5" on the third entry marks
		// index 2 and the loop stops. An empty or absent pid marks index 0 but leaves item_id
		// empty, and a pid that matches nothing marks no entry.
		item_id = this.getIntent().getStringExtra("pid");
		items = (List<ItemDataBean>) this.getIntent().getSerializableExtra("items");
		if(items != null && items.size() > 0) {
			if(!TextUtils.isEmpty(item_id)) {
				for(int i = 0; i < items.size(); i++) {
					if(item_id.equals(items.get(i).getPid())) {
						items.get(i).setIsChecked(1);
						break;
					}
				}
			}else {
				items.get(0).setIsChecked(1);
			}
		}
		cid = this.getIntent().getStringExtra("cid");
		citys = (List<CityListDataBean>) this.getIntent().getSerializableExtra("citys");
		if(citys != null && citys.size() > 0) {
			if(!TextUtils.isEmpty(cid)) {
				for(int i = 0; i < citys.size(); i++) {
					if(cid.equals(citys.get(i).getCid())) {
						citys.get(i).setIsChecked(1);
						break;
					}
				}
			}else {
				citys.get(0).setIsChecked(1);
			}
		}
		
		// Both adapters get this activity's handler, so their row taps come back here as messages
		// rather than direct calls.
		itemAdapter = new AllCasesFilterItemAdapter(this, mHandler);
		citysAdapter = new AllCasesFilterCitysAdapter(this, mHandler);
		
		mListView = (ListView)findViewById(R.id.all_cases_filter_list);
		
		select_rg = (RadioGroup)findViewById(R.id.select_rg);
		// Switching tabs reuses one ListView by swapping its adapter; the check flags live on the
		// shared beans, so a pick survives the switch.
		select_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.item_filter_bt:
					AllCasesFilterActivity.this.showLoadingView(false);
					itemAdapter.setData(items);
					mListView.setAdapter(itemAdapter);
					AllCasesFilterActivity.this.dismissLoadingView();
					break;
				case R.id.city_filter_bt:
					AllCasesFilterActivity.this.showLoadingView(false);
					citysAdapter.setData(citys);
					mListView.setAdapter(citysAdapter);
					AllCasesFilterActivity.this.dismissLoadingView();
					break;
				default:
					break;
				}
			}
		});
		
		// The item list is shown until the radio group reports a change.
		itemAdapter.setData(items);
		mListView.setAdapter(itemAdapter);
		
		this.dismissLoadingView();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case 2000:
			// Both ids are put back even if the user tapped nothing, so the caller receives the
			// current pair either way.
			Intent it = new Intent();  
			it.putExtra("item_id", item_id);
			it.putExtra("city_id", cid);
			setResult(RESULT_OK, it);
			
			this.finish();
			
			break;
		case 3000:
			// The position indexes items, the same list the item adapter holds, so the id lines up
			// with the tapped row; notifyDataSetChanged then redraws the new colors.
			if(itemAdapter.getSelectItemPosition() >= 0) {
				item_id = items.get(itemAdapter.getSelectItemPosition()).getPid();
			}
			itemAdapter.notifyDataSetChanged();
			break;
		case 4000:
			if(citysAdapter.getSelectItemPosition() >= 0) {
				cid = citys.get(citysAdapter.getSelectItemPosition()).getCid();
			}
			citysAdapter.notifyDataSetChanged();
			break;
		}
		return super.handleMessage(msg);
	}

}
