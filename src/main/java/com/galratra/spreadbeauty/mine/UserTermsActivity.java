/*
 * Shows the fixed user-terms layout under the title "用户协议" with an up button in the action bar and
 * no other behaviour.
 */
package com.galratra.spreadbeauty.mine;

import android.os.Bundle;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;

public class UserTermsActivity extends SubPageFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_terms_view);
		init();
	}

	private void init() {
		setTitle("用户协议");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
	}

}
