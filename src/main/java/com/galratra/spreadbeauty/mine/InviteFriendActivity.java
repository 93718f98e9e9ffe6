/*
 * Hosts the invite-code fragment in R.id.container, prepares a share dialog, and acts as the
 * listener that turns Bundles sent by its fragments into UI actions on this activity. Up and back
 * first pop the fragment back stack and only leave the activity once it is empty.
 */
package com.galratra.spreadbeauty.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.bean.InvitationShareDataBean;
import com.galratra.spreadbeauty.bean.ShareDataBean;

import org.apache.commons.lang.StringUtils;

public class InviteFriendActivity extends SubPageFragmentActivity implements OnFragmentInteractionListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
		setTitle("邀请好友");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		// commitAllowingStateLoss lets the add go through even after state was saved. The
		// fragment, tagged "invite1", is not put on the back stack, so it is the screen left when
		// the stack is popped empty.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, InviteCodeFragment.newInstance("",""), "invite1").commitAllowingStateLoss();
		// Must run before any share request, since onFragmentInteraction skips sharing while
		// shareDialog is null.
		createShareDialog("分享到");
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			// Each press of the up arrow pops one fragment; with an empty stack the default
			// handling runs and the activity can close.
			int count = getSupportFragmentManager().getBackStackEntryCount();
			if (count > 0) {
				getSupportFragmentManager().popBackStack();
				return true;
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			int count = getSupportFragmentManager().getBackStackEntryCount();
			if (count > 0) {
				getSupportFragmentManager().popBackStack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each key is checked on its own, so one Bundle can trigger several actions; absent keys read
	 * as null or false and do nothing.
	 */
	@Override
	public void onFragmentInteraction(Bundle arg) {
		if (StringUtils.isNotBlank(arg.getString("showToast"))) {
			messageDialog.showDialogMessage(arg.getString("showToast"));
		}
		
		if (StringUtils.isNotBlank(arg.getString("setTitle"))) {
			setTitle(arg.getString("setTitle"));
		}
		
		if (arg.getBoolean("hideSoftInput")) {
			hideSoftKeyboard();
		}
		
		if(arg.getBoolean("showLoading")){ //显示读取对话框
			showLoadingView(false);
		}
		
		if (arg.getBoolean("dismissLoading")) {
			dismissLoadingView();
		}
		
		if (arg.getSerializable("onInviteFriend")!=null) {
			InvitationShareDataBean shareDataBean = (InvitationShareDataBean) arg.getSerializable("onInviteFriend");
			// The share is shown only when all four fields are non-blank; otherwise the request is
			// dropped without any message.
			if (shareDialog!=null&&
					StringUtils.isNotBlank(shareDataBean.getUrl())&&
					StringUtils.isNotBlank(shareDataBean.getImgurl())&&
					StringUtils.isNotBlank(shareDataBean.getSharecontent())&&
					StringUtils.isNotBlank(shareDataBean.getSharetitle())) {
				ShareDataBean dataBean = new ShareDataBean();
				dataBean.setShareTitle(shareDataBean.getSharetitle()); //分享标题
				dataBean.setShareText(shareDataBean.getSharecontent());
				dataBean.setShareUrl(shareDataBean.getUrl());
				dataBean.setSharePicUrl(shareDataBean.getImgurl());
				showShareDialog(dataBean);
			}
		}
	}

}
