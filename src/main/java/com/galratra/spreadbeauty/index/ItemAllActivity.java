/*
 * Shows a two-level catalogue: a first grid of top-level categories and a second grid of the
 * selected category's sub-items, each of which opens HomeWebView with its detail URL and name. The
 * category list comes from the cache file items1.cac when present, otherwise from APIs.getItem.
 * Either way it arrives in handleMessage as message 2000, which caches it, binds both grids with
 * the first category selected, and reveals the scroll view. Tapping a category moves the selection
 * in ItemFirstAdapter and posts 3000 to rebind the second grid.
 */
package com.galratra.spreadbeauty.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.ItemDataBean;
import com.galratra.spreadbeauty.bean.ItemSecondDataBean;
import com.galratra.spreadbeauty.util.CacheUtil;
import com.galratra.spreadbeauty.widget.HomeWebView;
import com.galratra.spreadbeauty.widget.ItemFirstTableGridView;
import com.galratra.spreadbeauty.widget.ItemSecondTableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemAllActivity extends SubPageFragmentActivity{
	private ItemFirstTableGridView firstGridView;
	private ItemSecondTableGridView secondGridView;
	private ItemFirstAdapter firstAdapter;
	private ItemSecondAdapter secondAdapter;
	
	private ScrollView item_scroll_view;
	
	private List<ItemDataBean> firstAdapterData = new ArrayList<ItemDataBean>();//实体类，解析json文件后放到里面
	private List<ItemSecondDataBean> secondAdapterData = new ArrayList<ItemSecondDataBean>();//实体类，解析json文件后放到里面
	
	private String currentPid = "";// 当前一级项目的id
	private String currentPName = "";// 当前一级项目名称
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_all_view);

		init();
	}
	
	private void init() {
		setTitle("项目百科");
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		firstAdapter = new ItemFirstAdapter(ItemAllActivity.this);
		secondAdapter = new ItemSecondAdapter(ItemAllActivity.this);
		
		item_scroll_view = (ScrollView)findViewById(R.id.item_scroll_view);
		// Kept hidden until message 2000 has bound both grids.
		item_scroll_view.setVisibility(View.GONE);
		
		firstGridView = (ItemFirstTableGridView)findViewById(R.id.item_first_gv);
		firstGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ids come from ItemFirstAdapter.getItemId, which returns the position, so id
				// indexes firstAdapterData directly.
				if (((int)id) >= 0) {
					// The old selection is unflagged before select_position moves; getView later
					// re-derives each flag from select_position anyway.
					firstAdapterData.get(firstAdapter.getSelect_position()).setIsChecked(0);
					firstAdapterData.get((int)id).setIsChecked(1);
					currentPid = firstAdapterData.get((int)id).getPid();
					currentPName = firstAdapterData.get((int)id).getItemname();
					
					firstAdapter.setSelect_position((int)id);
					secondAdapterData = firstAdapterData.get((int)id).getSubitems();
					// Rebinding goes through the handler, so it runs in handleMessage case 3000.
					mHandler.sendEmptyMessage(3000);
				}
			}
		});
		
		secondGridView = (ItemSecondTableGridView)findViewById(R.id.item_second_gv);
		secondGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (((int)id) >= 0) {
					Intent it = new Intent(ItemAllActivity.this,HomeWebView.class);
					it.putExtra("url", secondAdapterData.get((int)id).getDetailurl());
					it.putExtra("title", secondAdapterData.get((int)id).getItemname());
					startActivity(it);
				}
			}
		});
		
		// A null result means there is no usable cache: a loading view is shown and the request
		// reports back to mHandler. A cached list is posted as 2000, exactly like a server reply.
		firstAdapterData = (List<ItemDataBean>)CacheUtil.unSerializable("items1.cac", this, CacheUtil.CacheModel.CACHE_MODEL_ML);
		if (firstAdapterData == null) {
			showLoadingView(false);
			Map<String, String> params = new HashMap<String, String>();
			APIs.getInstance(this).getItem(mHandler, params);
		}else{
			mHandler.obtainMessage(2000, firstAdapterData).sendToTarget();
		}
		
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2000:
			List<ItemDataBean> _firstAdapterData = (List<ItemDataBean>)msg.obj;
			if (_firstAdapterData != null) {
				// Cached lists also pass through here and are written back to the same file.
				CacheUtil.serializable("items1.cac", this, _firstAdapterData);
				firstAdapterData = _firstAdapterData;
			}
			firstAdapter.setData(firstAdapterData);
			firstGridView.setAdapter(firstAdapter);
			
			// Index 0 is read unconditionally, so the list must hold at least one category. This
			// matches ItemFirstAdapter's default select_position of 0.
			currentPid = firstAdapterData.get(0).getPid();
			currentPName = firstAdapterData.get(0).getItemname();
			secondAdapterData = firstAdapterData.get(0).getSubitems();
			secondAdapter.setData(secondAdapterData);
			secondGridView.setAdapter(secondAdapter);
			item_scroll_view.setVisibility(View.VISIBLE);
			dismissLoadingView();
			break;
		case 2001:
			// On failure only the loading view goes away; the scroll view stays hidden.
			dismissLoadingView();
			break;
		case 3000:
			// Redraws the first grid so the new selection gets its highlight colour, then swaps in
			// the chosen category's sub-items.
			firstAdapter.notifyDataSetChanged();
			secondAdapter.setData(secondAdapterData);
			secondGridView.setAdapter(secondAdapter);
			break;
		}
		return super.handleMessage(msg);
	}
	
	
}
