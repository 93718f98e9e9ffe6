/*
 * Two-pane picker for main items (left list) and their sub-items (right list), returning the
 * chosen pairs either to a payment screen or to the caller. The item list comes from a serialized
 * cache or from an API request, and both paths end in message 2000, which handleMessage uses to
 * cache the list, restore earlier picks and bind both adapters. The right list shows the very
 * sub-item list held by the chosen main bean, so toggling a sub-item changes adapterData in place
 * and keeps the main item's isChecked in step. The "确定" menu item then walks adapterData to build
 * pitems and spitems.
 */
package com.galratra.spreadbeauty.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.ItemDataBean;
import com.galratra.spreadbeauty.bean.ItemSecondDataBean;
import com.galratra.spreadbeauty.bean.PitemsBean;
import com.galratra.spreadbeauty.bean.SPitemsBean;
import com.galratra.spreadbeauty.mine.WxPayActivity;
import com.galratra.spreadbeauty.util.CacheUtil;
import com.galratra.spreadbeauty.util.MessageDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人体部位
 * 
 *
 */
public class TopicBodyFirstListActivity extends SubPageFragmentActivity {
	/**
	 * Left-pane adapter; on each ItemDataBean, isSelected marks the row being viewed and isChecked
	 * marks that at least one of its sub-items is picked.
	 */
	private TopicBodyFirstAdapter adapter;
	private TopicBodySecondAdapter subitemAdapter;
	private List<ItemDataBean> adapterData;
	/**
	 * Always points at the subitems list of the main item shown on the right, not a copy, so edits
	 * to it reach adapterData.
	 */
	private List<ItemSecondDataBean> subitemData;
	private MessageDialog md;
	private ListView mListView, mSubitemListView;
	private View no_data_layout, have_data_layout;
	private MenuItem confirm_btn;
	private TextView no_data_text;
	/**
	 * Filled from the intent in post mode (empty in order mode) to restore picks, then rebuilt
	 * from the checked beans when confirming.
	 */
	private List<PitemsBean> pitems;
	private List<SPitemsBean> spitems;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 100 is what onOptionsItemSelected tests for.
		confirm_btn = menu.add(Menu.NONE, 100, Menu.NONE, "确定");
		confirm_btn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		confirm_btn.setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (100 == item.getItemId()) {
			// Only main items with isChecked 1 are collected, and only their sub-items with
			// isSelected 1.
			pitems = new ArrayList<PitemsBean>();
			spitems = new ArrayList<SPitemsBean>();
			for (ItemDataBean mainItem : adapterData) {
				if (mainItem.getIsChecked() == 1) {//已选中的主项目
					PitemsBean pb = new PitemsBean();
					pb.setPid(mainItem.getPid());
					pb.setPname(mainItem.getItemname());
					pitems.add(pb);
					for (ItemSecondDataBean subItem : mainItem.getSubitems()) {
						if (subItem.getIsSelected() == 1) {//选中的子项目
							SPitemsBean spb = new SPitemsBean();
							spb.setSpid(subItem.getSpid());
							spb.setSpname(subItem.getItemname());
							spitems.add(spb);
						}
					}
				}
			}
			// With no sub-item picked the screen stays open and only the dialog appears.
			if (spitems.size() == 0) {
				md.showDialogMessage("请选择子项目");
			} else {
				//主、子项目非空且子项目条数不为0
				if (getIntent().hasExtra("order")) {
					/**
					 * 订单
					 */
					//解析跳转至支付页面
					StringBuilder pnamesSb = new StringBuilder();
					String pnames = "";
					if (pitems != null && pitems.size() != 0) {
						for (PitemsBean pb : pitems) {
							pnamesSb.append(pb.getPname());
							pnamesSb.append("、");
						}
						// Drops the trailing "、" left by the loop, e.g. "A、B、" becomes "A、B".
						pnames = pnamesSb.substring(0, pnamesSb.length()-1);
					}
					StringBuilder spnamesSb = new StringBuilder();
					String spnames = "";
					if (spitems != null && spitems.size() != 0) {
						for (SPitemsBean spb : spitems) {
							spnamesSb.append(spb.getSpname());
							spnamesSb.append("、");
						}
						spnames = spnamesSb.substring(0, spnamesSb.length()-1);
					}
					Gson gson = new Gson();
					Intent it = new Intent(this, WxPayActivity.class);
					it.putExtra("d_id","");
					it.putExtra("d_name","");
					it.putExtra("tid","");
					it.putExtra("h_id", getIntent().getStringExtra("hid"));
					it.putExtra("h_name", getIntent().getStringExtra("h_name"));
					// Main and sub items go to the payment screen as JSON arrays, with the joined
					// names beside them for display.
					it.putExtra("p_pid",gson.toJson(pitems));
					it.putExtra("p_spid",gson.toJson(spitems));
					it.putExtra("p_name",pnames);
					it.putExtra("sp_name",spnames);
					it.putExtra("topic_id","");
					it.putExtra("product_id","");
					startActivity(it);
					//这家医院的items2缓存失效
					CacheUtil.removeCache("items2_" + getIntent().getStringExtra("hid") + ".cac", this);
				} else {
					/**
					 * 发帖
					 */
					Intent data = new Intent();
					// Post mode hands the lists back through setResult; the casts are there for
					// putExtra.
					data.putExtra("pitems", (Serializable) pitems);
					data.putExtra("spitems", (Serializable) spitems);
					setResult(RESULT_OK, data);
				}
				finish();
			}
		}
		// The superclass handler runs for every menu item, including after finish().
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_body_first_view);
		init();
	}
	private void init() {
		setTitle("选择项目");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		md = new MessageDialog(this);
		adapterData = new ArrayList<ItemDataBean>();
		subitemData = new ArrayList<ItemSecondDataBean>();
		adapter = new TopicBodyFirstAdapter(this);
		subitemAdapter = new TopicBodySecondAdapter(this);
		have_data_layout = findViewById(R.id.have_data_layout);
		have_data_layout.setVisibility(View.GONE);
		no_data_layout = findViewById(R.id.no_data_layout);
		no_data_layout.setVisibility(View.GONE);
		no_data_text = (TextView) findViewById(R.id.no_data_text);
		
		mListView = (ListView) findViewById(R.id.topic_body_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Highlights one main row: every bean is reset to 0 and the one whose pid matches
				// the tapped row is set to 1.
				String pid = adapterData.get(position).getPid();
				for (int i = 0; i < adapterData.size(); i++) {
					boolean isTapped = adapterData.get(i).getPid().equals(pid);
					adapterData.get(i).setIsSelected(0);
					if (isTapped) {
						adapterData.get(i).setIsSelected(1);
					}
				}
				adapter.setData(adapterData);
				adapter.notifyDataSetChanged();
				// The sub-item list is shared, not copied, and subitemAdapter records the owner's
				// pid for the sub-item handler to look up.
				subitemData = adapterData.get(position).getSubitems();
				subitemAdapter.setPid(adapterData.get(position).getPid());
				subitemAdapter.setData(subitemData);
				subitemAdapter.notifyDataSetChanged();
			}
		});
		mSubitemListView = (ListView) findViewById(R.id.topic_body_list1);
		mSubitemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a sub-item always sets its owner's isChecked to 1; clearing one resets
				// it to 0 only once no sibling is still picked.
				if (subitemData.get(position).getIsSelected() == 0) {//未选中时
					subitemData.get(position).setIsSelected(1);
					//二级子项目有选中则其所属的一级主项目isChecked则变成1并刷新
					for (ItemDataBean mainItem : adapterData) {
						if (mainItem.getPid().equals(subitemAdapter.getPid())) {
							mainItem.setIsChecked(1);
							break;
						}
					}
					adapter.setData(adapterData);
					adapter.notifyDataSetChanged();
				} else {//反选
					subitemData.get(position).setIsSelected(0);
					boolean hasSelected = false;
					for (ItemSecondDataBean subItem : subitemData) {
						if (subItem.getIsSelected() == 1) {
							hasSelected = true;
							break;
						}
					}
					//二级子项目都没有被选中则其所属的一级主项目isChecked则变成0并刷新
					if (hasSelected == false) {
						for (ItemDataBean mainItem : adapterData) {
							if (mainItem.getPid().equals(subitemAdapter.getPid())) {
								mainItem.setIsChecked(0);
								break;
							}
						}
						adapter.setData(adapterData);
						adapter.notifyDataSetChanged();
					}
				}
				subitemAdapter.setData(subitemData);
				subitemAdapter.notifyDataSetChanged();
			}
		});
		
		// The loading view stays up until handleMessage gets 2000 or 2001.
		showLoadingView(false);
		Map<String, String> params = new HashMap<String, String>();
		// Order mode reads the hospital's own items2_<hid>.cac and sends the "hid" extra on a miss;
		// post mode reads items1.cac and sends no parameters.
		if (getIntent().hasExtra("order")) {
			List<ItemDataBean> localData = (List<ItemDataBean>) CacheUtil.unSerializable("items2_" + getIntent().getStringExtra("hid") + ".cac",
					this, CacheUtil.CacheModel.CACHE_MODEL_SHORT);
			if (localData == null) {
				params.put("hid", getIntent().getStringExtra("hid"));
				APIs.getInstance(this).getItems2(mHandler, params);
			} else {
				adapterData = localData;
				// A cache hit sends 2000 with no obj, so handleMessage finds loadedData null and
				// keeps the cached list set here.
				mHandler.obtainMessage(2000).sendToTarget();
			}
		} else {
			List<ItemDataBean> localData = (List<ItemDataBean>) CacheUtil.unSerializable("items1.cac",
					this, CacheUtil.CacheModel.CACHE_MODEL_ML);
			if (localData == null) {
				APIs.getInstance(this).getItem(mHandler, params);
			} else {
				adapterData = localData;
				mHandler.obtainMessage(2000).sendToTarget();
			}
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2000: {
			dismissLoadingView();
			// Null on the cache path; a non-empty list from the request is written back to the
			// cache before use.
			List<ItemDataBean> loadedData = (List<ItemDataBean>) msg.obj;
			if (getIntent().hasExtra("order")) {//订单
				pitems = new ArrayList<PitemsBean>();
				spitems = new ArrayList<SPitemsBean>();
				if (loadedData != null && loadedData.size() > 0) {
					CacheUtil.serializable("items2_" + getIntent().getStringExtra("hid") + ".cac", this, loadedData);
					adapterData = loadedData;
				}
			} else {//发帖
				pitems = (List<PitemsBean>) getIntent().getSerializableExtra("pitems");
				spitems = (List<SPitemsBean>) getIntent().getSerializableExtra("spitems");
				if (loadedData != null && loadedData.size() > 0) {
					CacheUtil.serializable("items1.cac", this, loadedData);
					adapterData = loadedData;
				}
			}
			// With nothing to show, the mode's empty tip is set and the method returns false
			// without calling super.handleMessage.
			if (adapterData == null || adapterData.size() == 0) {
				if (getIntent().hasExtra("order")) {
					no_data_text.setText(R.string.hospital_detail_order_empty_tip);
				} else {
					no_data_text.setText(R.string.body_empty_tip);
				}
				no_data_layout.setVisibility(View.VISIBLE);
				return false;
			}
			have_data_layout.setVisibility(View.VISIBLE);
			// Restores earlier picks: a main item whose pid matches a PitemsBean gets isChecked 1,
			// and its sub-items whose spid matches an SPitemsBean get isSelected 1.
			for (ItemDataBean mainItem : adapterData) {
				for (PitemsBean pitem : pitems) {
					if (mainItem.getPid().equals(pitem.getPid())) {
						mainItem.setIsChecked(1);
						for (ItemSecondDataBean subItem : mainItem.getSubitems()) {
							for (SPitemsBean spitem: spitems) {
								if (subItem.getSpid().equals(spitem.getSpid())) {
									subItem.setIsSelected(1);
									break;
								}
							}
						}
						break;
					}
				}
			}
			// The first main item is highlighted by default and its sub-items fill the right list.
			adapterData.get(0).setIsSelected(1);
			adapter.setData(adapterData);
			mListView.setAdapter(adapter);
			
			subitemData = adapterData.get(0).getSubitems();
			subitemAdapter.setPid(adapterData.get(0).getPid());
			subitemAdapter.setData(subitemData);
			mSubitemListView.setAdapter(subitemAdapter);
			break;
		}
		case 2001: {
			dismissLoadingView();
			break;
		}
		}
		return super.handleMessage(msg);
	}
}
