/*
 * 我的话题: the logged-in user's topics. There is no URL of its own, so they are listed as
 * DarenCasesActivity lists an expert's, with the user's uid as its "uid" extra. Topic rows
 * (isfirst 0) open TopicDetailActivity; case rows keep ListCommonAdapter's CaseDetailActivity.
 */
package com.galratra.spreadbeauty.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.index.DarenCasesActivity;
import com.galratra.spreadbeauty.topic.TopicDetailActivity;
import com.galratra.spreadbeauty.widget.ListCommonAdapter;

import java.util.HashMap;

public class MyTopicActivity extends DarenCasesActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("uid", ((GlobalVariable) getApplication()).getLoginData().getUser_info().getUid());
		super.onCreate(savedInstanceState);
		setTitle("我的话题");
	}

	@Override
	protected ListCommonAdapter createAdapter() {
		return new ListCommonAdapter(this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				final HashMap<String, Object> item = getItem(position);
				if (((Integer) item.get("isfirst")) == 0) {
					row.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(MyTopicActivity.this, TopicDetailActivity.class);
							it.putExtra("tid", (String) item.get("tid"));
							startActivity(it);
						}
					});
				}
				return row;
			}
		};
	}
}
