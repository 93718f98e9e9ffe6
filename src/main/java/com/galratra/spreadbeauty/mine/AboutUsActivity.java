/*
 * Shows a static about page with a fixed app description and the version taken from
 * GlobalVariable, under an action bar with an up arrow and no home icon.
 */
package com.galratra.spreadbeauty.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;

public class AboutUsActivity extends SubPageFragmentActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_view);
        init();
    }
    
    private void init() {
        setTitle("关于我们");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        // 应用描述
        TextView app_des = (TextView)findViewById(R.id.app_des);
        app_des.setText("医美返利&互动分享电商平台");
        // 版本
        TextView app_version = (TextView)findViewById(R.id.app_version);
        // The version string gets a leading "v", e.g. 1.2.0 becomes v1.2.0.
        app_version.setText("v"+((GlobalVariable)getApplication()).getVersion());
    }
}
