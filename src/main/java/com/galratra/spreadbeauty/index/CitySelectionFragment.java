/*
 * Shows a transparent, title-less dialog near the top of the screen with a province list beside a
 * city list. getInstance stores the region list in the arguments Bundle and onCreateView reads it
 * back, switching between a data layout and an empty layout. The city list starts with the first
 * province's subcities. onActivityCreated runs after the view exists and sizes, animates and
 * positions the dialog window.
 */
package com.galratra.spreadbeauty.index;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.RegionInfoDataBean;
import com.galratra.spreadbeauty.bean.RegionSubInfoDataBean;
import com.galratra.spreadbeauty.util.Util;

import java.util.ArrayList;

public class CitySelectionFragment extends DialogFragment implements AdapterView.OnItemClickListener {
	private View no_data_layout;
	private View have_data_layout;
	private ListView lv_province, lv_city;
	private ArrayList<RegionInfoDataBean> provinceData;
	private ArrayList<RegionSubInfoDataBean> cityData;
	private ProvinceAdapter provinceAdapter;
	private CityAdapter cityAdapter;
	
    /**
     * Passing the list through arguments rather than a field lets it come back if the system
     * recreates the fragment.
     */
    public static CitySelectionFragment getInstance(ArrayList<RegionInfoDataBean> listData) {
    	CitySelectionFragment popCitySelectionFragment = new CitySelectionFragment();
        
    	Bundle bundle = new Bundle();
    	bundle.putSerializable("listData", listData);
    	
    	popCitySelectionFragment.setArguments(bundle);

        return popCitySelectionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置无标题效果
        setStyle(STYLE_NO_TITLE, R.style.DialogTransparent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //设置布局透明
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width and 500 pixels tall; setLayout takes pixels, while the 60 below is converted
        // with the display density.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 500);

        //设置动画
        getDialog().getWindow().getAttributes().windowAnimations = R.style.city_pop_style;
        
        // With TOP gravity, y counts down from the top edge, so the dialog sits below that offset
        // instead of at the very top.
        getDialog().getWindow().getAttributes().gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
    	// The hosting activity's density is passed with 60 to Util.dipTopx to get the y offset.
    	float scale = getActivity().getResources().getDisplayMetrics().density;
        getDialog().getWindow().getAttributes().y = Util.dipTopx(60,scale);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View cityContentPopLayout = inflater.inflate(
        		R.layout.view_pop_citys, null);
        
        have_data_layout = cityContentPopLayout.findViewById(R.id.have_data_layout);
        no_data_layout = cityContentPopLayout.findViewById(R.id.no_data_layout);
        
        lv_province = (ListView)cityContentPopLayout.findViewById(R.id.lv_province);
        provinceAdapter = new ProvinceAdapter(getActivity());
        
        lv_city = (ListView)cityContentPopLayout.findViewById(R.id.lv_city);
        cityAdapter = new CityAdapter(getActivity());
        
        // The same list reaches the province adapter even when null or empty; in that case only
        // the visibility switch above shows the empty layout.
        provinceData = (ArrayList<RegionInfoDataBean>)getArguments().getSerializable("listData");
        if(provinceData != null && provinceData.size() > 0) {
        	have_data_layout.setVisibility(View.VISIBLE);
        	no_data_layout.setVisibility(View.GONE);
        } else {
        	have_data_layout.setVisibility(View.GONE);
        	no_data_layout.setVisibility(View.VISIBLE);
        }
        provinceAdapter.setData(provinceData);
        lv_province.setAdapter(provinceAdapter);
        lv_province.setOnItemClickListener(this);
        
        // Only the first province's subcities are loaded, and the city adapter is attached only
        // when there is data, so its list is never set to null here.
        if(provinceData != null && provinceData.size() > 0){
        	cityAdapter.setData(provinceData.get(0).getSubcities());
    		lv_city.setAdapter(cityAdapter);
        }

        return cityContentPopLayout;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 选中省份，右侧显示该省的城市
		for (RegionInfoDataBean bean : provinceData) {
			bean.setSelected(false);
		}
		provinceData.get(position).setSelected(true);
		provinceAdapter.notifyDataSetChanged();
		cityAdapter.setData(provinceData.get(position).getSubcities());
		cityAdapter.notifyDataSetChanged();
	}
}
