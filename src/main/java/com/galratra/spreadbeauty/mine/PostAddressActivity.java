/*
 * Lets the user edit a postal address (name, province and city, street, postal code, phone) and
 * submit it, optionally tied to an "award_id" passed in the intent. init reads the logged-in
 * user's saved site, then loads the province/city list either from a serialized cache or from the
 * server; both paths end in handler message 4000, which fills the form and builds the area-picker
 * dialog. The dialog's two spinners write into pendingProvince/pendingCity, which are copied into
 * province/city only when the dialog is confirmed. confirmData validates the fields and posts
 * them; message 3000 refreshes the user's info and closes the screen, returning RESULT_OK only in
 * the award case.
 */
package com.galratra.spreadbeauty.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galratra.spreadbeauty.APIs;
import com.galratra.spreadbeauty.Constants;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.RegionInfoDataBean;
import com.galratra.spreadbeauty.bean.RegionSubInfoDataBean;
import com.galratra.spreadbeauty.bean.UserInfoDataBean;
import com.galratra.spreadbeauty.bean.UserSiteDataBean;
import com.galratra.spreadbeauty.util.CacheUtil;
import com.galratra.spreadbeauty.widget.dialog.CustomDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PostAddressActivity extends SubPageFragmentActivity {

	private EditText name_edit, address_edit, code_edit, phone_edit;
	private TextView area_selector;// 地区选择按钮

	private MenuItem confirm;
	private UserInfoDataBean infoBean;
	private UserSiteDataBean siteBean;
	private List<RegionInfoDataBean> regionInfoDataBean;
	private CustomDialog areaDialog;

	// 选择城市相关的参数
	private View view;
	/**
	 * The province spinner's position is used to index regionInfoDataBean, so this list must hold
	 * the provinces in exactly that list's order.
	 */
	private ArrayList<String> provinceList;// 省列表下拉框
	private List<String> cityList;// 市下拉框
	private ArrayAdapter<String> provinceAdapter, cityAdapter = null;// 适配器

	// 地址信息
	private String name, province, city, address, code, phone;
	// 省市初始值参数
	private String pendingProvince, pendingCity;
	private String award_id;// 选择奖品id

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_address_view);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 100 is the value onOptionsItemSelected checks to trigger submission.
		confirm = menu.add(0, 100, 0, "确定");
		confirm.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (100 == item.getItemId()) {
			confirmData();
		}
		return super.onOptionsItemSelected(item);
	}

	private void init() {

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		setTitle("邮寄地址");

		award_id = getIntent().getStringExtra("award_id");

		name_edit = (EditText) findViewById(R.id.name_edit);
		address_edit = (EditText) findViewById(R.id.address_edit);
		code_edit = (EditText) findViewById(R.id.code_edit);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		area_selector = (TextView) findViewById(R.id.area_selector);

		// getLoginData() is dereferenced directly; only a null user_info is handled, by showing an
		// error dialog instead of loading anything.
		infoBean = ((GlobalVariable) getApplication()).getLoginData()
				.getUser_info();

		if (infoBean != null) {
			siteBean = infoBean.getSite();

			// The file name must match the one written in handleMessage case 4000, or the cache is
			// never hit.
			List<RegionInfoDataBean> regionInfo = (List<RegionInfoDataBean>) CacheUtil
					.unSerializable(Constants.CACHE_REGION_INFO, this,
							CacheUtil.CacheModel.CACHE_MODEL_ML);

			if (regionInfo == null) {
				// 地区信息为空，请求数据
				getRegionInfo();
			} else {
				// 本地有缓存数据
				regionInfoDataBean = regionInfo;
				// Sent with no obj, so handleMessage keeps the cached list already assigned above
				// and does not rewrite the cache.
				mHandler.sendEmptyMessage(4000);
			}

		} else {
			messageDialog.showDialogMessage("加载地址信息失败");
		}
	}

	private void initAreaDialog() {
		// Must run before the dialog is built: it inflates the view passed to setCustomView and
		// creates provinceList and provinceAdapter, which showData fills right after this call
		// returns.
		initAreaData();
		areaDialog = new CustomDialog.Builder(this, "选择地区", "确定")
				.positiveColorRes(R.color.pink_color1)
				.contentColorRes(R.color.gray_color2)
				.negativeText("取消")
				.negativeColorRes(R.color.gray_color2)
				.build();
		areaDialog.setCustomView(view);
		areaDialog.setClickListener(new CustomDialog.ClickListener() {
			@Override
			public void onConfirmClick() {
				// Only confirm commits the pending spinner choice; cancelling leaves province and
				// city as they were, so the label and the submitted values stay in step.
				province = pendingProvince;
				city = pendingCity;
				area_selector.setText(province + "  " + city);
				areaDialog.dismiss();
			}

			@Override
			public void onCancelClick() {
				areaDialog.dismiss();
			}
		});
	}

	private void showData() {
		if (siteBean != null) {

			if (StringUtils.isNotEmpty(siteBean.getName())) {
				name_edit.setText(siteBean.getName());
			}

			// The label is built as province, two spaces, city, the same format the dialog's
			// confirm writes.
			if (StringUtils.isNotEmpty(siteBean.getPname())) {
				area_selector.setText(siteBean.getPname());
				province = siteBean.getPname();
			}

			if (StringUtils.isNotEmpty(siteBean.getCname())) {
				area_selector.setText(area_selector.getText().toString()
						+ "  " + siteBean.getCname());
				city = siteBean.getCname();
			}

			if (StringUtils.isNotEmpty(siteBean.getSitestr())) {
				address_edit.setText(siteBean.getSitestr());
			}

			if (StringUtils.isNotEmpty(siteBean.getCode())) {
				code_edit.setText(siteBean.getCode());
			}

			if (StringUtils.isNotEmpty(siteBean.getPhone())) {
				phone_edit.setText(siteBean.getPhone());
			}

		}

		// Built only once region data is available, which is why showData, not init, calls it.
		initAreaDialog();

		area_selector.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!areaDialog.isShowing()) {
					areaDialog.show();
				}

			}
		});

		// Filling provinceList and notifying the adapter makes the spinner select position 0,
		// which fires the province listener and loads that province's cities.
		if (regionInfoDataBean != null) {
			for (RegionInfoDataBean bean : regionInfoDataBean) {
				provinceList.add(bean.getPname());
			}

			provinceAdapter.notifyDataSetChanged();
		}
	}

	private void confirmData() {
		name = name_edit.getText().toString().trim();
		address = address_edit.getText().toString().trim();
		code = code_edit.getText().toString().trim();
		phone = phone_edit.getText().toString().trim();

		// Postal code is the only optional field. Example: name "A", address "B", phone "1" but no
		// area ever picked leaves province null, so the prompt is shown and nothing is sent.
		if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(province)
				&& StringUtils.isNotBlank(city)
				&& StringUtils.isNotBlank(address)
				&& StringUtils.isNotBlank(phone)) {

			HashMap<String, String> params = new HashMap<String, String>();

			params.put("name", name);
			params.put("phone", phone);
			params.put("code", code);
			params.put("pname", province);
			params.put("cname", city);
			params.put("sitestr", address);
			// The prize id is sent only when the screen was opened for a prize; otherwise this is
			// a plain address update.
			if (StringUtils.isNotEmpty(award_id)) {
				params.put("awardid", award_id);
			}
			// The loading view is dismissed in case 3000 or 3001 of handleMessage.
			showLoadingView(false);
			APIs.getInstance(this).saveUserSiteInfoAPI(mHandler, params);
		} else {
			messageDialog.showDialogMessage("请完善邮寄地址");
		}
	}

	/**
	 * 请求地址信息
	 */
	private void getRegionInfo() {
		showLoadingView(false);
		Map<String, String> params = new HashMap<String, String>();
		APIs.getInstance(this).getRegionInfo(mHandler, params);

	}

	/**
	 * 初始化city
	 */
	private void initAreaData() {
		view = LayoutInflater.from(this).inflate(R.layout.choose_area_dialog,
				null);
		provinceList = new ArrayList<String>();
		Spinner provinceSpinner = (Spinner) view.findViewById(R.id.sheng);
		provinceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, provinceList);
		provinceAdapter.setDropDownViewResource(R.layout.drop_down_item_view);
		provinceSpinner.setAdapter(provinceAdapter);
		cityList = new ArrayList<String>();
		final Spinner citySpinner = (Spinner) view.findViewById(R.id.shi);
		cityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cityList);
		cityAdapter.setDropDownViewResource(R.layout.drop_down_item_view);
		citySpinner.setAdapter(cityAdapter);

		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The same position indexes regionInfoDataBean, so the city list is rebuilt from
				// that province's subcities.
				pendingProvince = provinceList.get(position);

				List<RegionSubInfoDataBean> subcities = regionInfoDataBean
						.get(position).getSubcities();

				cityList.clear();

				for (RegionSubInfoDataBean regionSubInfoDataBean : subcities) {
					cityList.add(regionSubInfoDataBean.getCname());
				}

				cityAdapter.notifyDataSetChanged();

				// Resetting to the first city keeps pendingCity valid even if the user never touches
				// the city spinner after changing province.
				citySpinner.setSelection(0);
				pendingCity = cityList.get(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Records the pending city; it becomes city only on dialog confirm.
				pendingCity = cityList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * 将数组装成List
	 */
	private List<String> StringsToList(String... strings) {
		cityList.clear();
		for (String string : strings) {
			cityList.add(string);
		}
		return cityList;
	}

	private int getResourceId(String id) {
		int resourceId = -1;
		String resourceName = "city_" + id;
		try {
			Class klass = Class.forName(R.class.getName() + "$array");
			Field[] fields = klass.getFields();
			for (Field field : fields) {
				if (field.getName().equals(resourceName)) {
					resourceId = field.getInt(klass);
					break;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return resourceId;
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 4000:
			dismissLoadingView();
			if (msg.obj != null) {
				// A server result replaces the list and is serialized so later visits take the
				// cached path in init.
				regionInfoDataBean = (List<RegionInfoDataBean>) msg.obj;
				CacheUtil.serializable(Constants.CACHE_REGION_INFO, this,
						regionInfoDataBean);
			}
			showData();
			break;
		case 4001:
			dismissLoadingView();
			messageDialog.showDialogMessage("加载地址信息失败");
			break;
		case 3000:
			dismissLoadingView();
			// After the save, the user's info is requested again through the same handler so the
			// stored site reflects the new address.
			String uid = ((GlobalVariable) getApplication()).getLoginData()
					.getUser_info().getUid();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", uid);
			APIs.getInstance(this).getMyInfo(mHandler, params);

			if (StringUtils.isNotEmpty(award_id)) {
				messageDialog.showDialogMessage("我们会尽快邮寄奖品，请耐心等候");
			} else {
				messageDialog.showDialogMessage("邮寄地址更新成功");
			}

			// RESULT_OK with the original intent is returned only in the prize case; a plain
			// update just closes.
			if (StringUtils.isNotEmpty(award_id)) {
				setResult(RESULT_OK, getIntent());
				finish();
			} else {
				finish();
			}

			break;
		case 3001:
			dismissLoadingView();
			break;
		}

		return super.handleMessage(msg);
	}

}
