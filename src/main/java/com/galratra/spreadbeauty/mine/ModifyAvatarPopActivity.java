/*
 * A pop-up that lets the user take a photo or pick an image, crop it, and return the cropped
 * image's Uri. Camera shots are saved to user_avatar.jpg in the image cache directory. Picked
 * images are turned into a file Uri through Util.getPhotoPath. Both are then sent through
 * Util.getCropImageIntent with resUri as the target. The crop reply always finishes the activity,
 * and it returns RESULT_OK with resUri as data only when the crop succeeded.
 */
package com.galratra.spreadbeauty.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.util.Util;

import java.io.File;

public class ModifyAvatarPopActivity extends Activity implements View.OnClickListener {

	private LinearLayout takePhotoBtn = null;
	private LinearLayout lookPhotoBtn = null;
	private LinearLayout cancelBtn = null;
	
	private final int CAMERA_PHOTO = 2;// 拍照获取图片
	private final int SDC_PHOTO = 3;// 从文件中获取图片
	private final int CROP = 4;// 裁剪
	
	/**
	 * outUri holds the camera's output file from initTakePhoto until onActivityResult. resUri is
	 * the fixed crop target and is set only when storage was mounted in onCreate.
	 */
	private Uri outUri = null;
	private Uri resUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_topic_popwindow);
		
		// Stretches the window to full width while its height wraps the buttons.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		takePhotoBtn = (LinearLayout) findViewById(R.id.takePhotoBtn);
		lookPhotoBtn = (LinearLayout) findViewById(R.id.lookPhotoBtn);
		cancelBtn = (LinearLayout) findViewById(R.id.cancelBtn);
		
		takePhotoBtn.setOnClickListener(this);
		lookPhotoBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(GlobalVariable.imgCacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The name is the same every time, so each crop overwrites the previous temporary
			// image.
			String filename = GlobalVariable.imgCacheDir + "user_info_avatar_temp" + ".jpg";
			File file = new File(filename);
			resUri = Uri.fromFile(file);
		} 
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takePhotoBtn: {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				initTakePhoto();
			} else {
				Toast.makeText(this, "没有sdcard!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
        case R.id.lookPhotoBtn: {
        	// The crop is written to resUri, which exists only if storage was mounted at creation.
        	if (resUri == null) {
        		Toast.makeText(this, "没有sdcard!", Toast.LENGTH_SHORT).show();
        		break;
        	}
        	Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);  
    		getImage.addCategory(Intent.CATEGORY_OPENABLE);  
    		getImage.setType("image/*");  
    		startActivityForResult(getImage, SDC_PHOTO);
    		break;
		}
        case R.id.cancelBtn:
        	finish();
        	break;
		default:
			break;
		}
	}
	
	/**
	 * 启动相机拍照，照片保存到图片缓存目录
	 */
	public void initTakePhoto() {
		 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 File fileDir = ((GlobalVariable)getApplication()).getImgCacheDir();
	     if(!fileDir.exists()) {
	    	 fileDir.mkdirs();
	     }
	     // The name is fixed, so each new photo replaces the last one.
	     String path = GlobalVariable.imgCacheDir + "user_avatar.jpg";
	     File file = new File(path);
		 outUri = Uri.fromFile(file);
	     intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
	     startActivityForResult(intent, CAMERA_PHOTO);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera shot that did not return RESULT_OK, or a picker reply without data, does
		// nothing and leaves the pop-up open.
		if (CAMERA_PHOTO == requestCode && resultCode == RESULT_OK) {
			startPhotoCrop(outUri, resUri);
		} else if (SDC_PHOTO == requestCode) {
			if (data != null) {
				Uri originalUri = data.getData();  
		        
		        // The picked content Uri is turned into a file path before cropping, and the crop
		        // receives a file Uri.
		        Uri uri = Uri.fromFile(new File(Util.getPhotoPath(this, originalUri)));
		        startPhotoCrop(uri, resUri);
			}
		} else if (CROP == requestCode) {
			//如果返回是空的，直接关闭此activity
			if(resultCode == RESULT_OK && data != null){
				Intent resultData = new Intent();
				resultData.setData(resUri);
				// The caller reads the cropped image from the data Uri, not from extras.
				setResult(RESULT_OK,resultData);
				finish();
			}else{
				finish();
			}
			
		}
	}

	// 调用系统的裁剪功能
	private void startPhotoCrop(Uri uri, Uri resultUri) {
		 // Passes 100 and 100 with the source and target Uris to Util.getCropImageIntent; the CROP
		 // code routes the reply back to onActivityResult.
		 Intent intent = Util.getCropImageIntent(uri, 100, 100, resultUri);
         startActivityForResult(intent, CROP);
	}

}
