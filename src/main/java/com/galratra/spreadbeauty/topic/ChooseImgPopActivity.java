/*
 * Offers camera or gallery as an image source, crops the picked image to a 400 by 400 square and
 * returns the cropped file's path. The camera writes to outUri, a gallery pick is resolved to a
 * file path, and both then go to startPhotoCrop, which writes into resUri. When the crop returns,
 * the result carries the file path plus the position extra the caller passed in. Files are named
 * from the img_path_name extra, with a "_crop" suffix for the crop output.
 */
package com.galratra.spreadbeauty.topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.util.Util;

import java.io.File;

public class ChooseImgPopActivity extends Activity implements View.OnClickListener{
	private LinearLayout takePhotoBtn = null;
	private LinearLayout lookPhotoBtn = null;
	private TextView cancelBtn = null;

	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
	 */
	private final int CAMERA_PHOTO = 2;	//相机拍照
	private final int SDC_PHOTO = 3;		//本地选择图片
	private final int CROP = 4;
	
	/**
	 * Camera output target, set in initTakePhoto and read again when the camera returns.
	 */
	private Uri outUri = null;

	private String imgPathName = "";

	/**
	 * Crop output file, set only when external storage is mounted at creation; otherwise it stays
	 * null and the crop has no output target.
	 */
	private Uri resUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.publish_topic_popwindow);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		takePhotoBtn = (LinearLayout) findViewById(R.id.takePhotoBtn);
		lookPhotoBtn = (LinearLayout) findViewById(R.id.lookPhotoBtn);
		cancelBtn = (TextView) findViewById(R.id.cancel_btn);

		// 对话框布局监听事件
		takePhotoBtn.setOnClickListener(this);
		lookPhotoBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		imgPathName = getIntent().getStringExtra("img_path_name");
		
		// The crop file lives in the image cache directory, which is created here if missing.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	File dir = new File(GlobalVariable.imgCacheDir);
            if(!dir.exists()){
            	dir.mkdirs();
            }
        	File cropFile = new File(dir, imgPathName + "_crop.jpg");
        	resUri = Uri.fromFile(cropFile);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.takePhotoBtn: //拍照
	        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	        	this.initTakePhoto();
		    }else{
		    	Toast.makeText(this, "没有sdcard!", Toast.LENGTH_SHORT).show();
		    }
			break;
		case R.id.lookPhotoBtn: //本地选择图片
			// Gallery selection requests openable image content so the result can be turned into a
			// file path.
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
	        getImage.addCategory(Intent.CATEGORY_OPENABLE);
	        getImage.setType("image/*");
	        startActivityForResult(getImage, SDC_PHOTO);
			break;
		default:
			break;
		}

	}

	/**
	 * Names the photo from img_path_name and passes EXTRA_OUTPUT so the camera stores the
	 * full-size image at outUri.
	 */
	public void initTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File fileDir = ((GlobalVariable)getApplication()).getImgCacheDir();
		if(!fileDir.exists()){
			fileDir.mkdirs();
        }
		//用传入的名称给取得的图片命名
		File photoFile = new File(fileDir, imgPathName + ".jpg");
		outUri = Uri.fromFile(photoFile);
		// 指定存储路径，这样就可以保存原图了
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		startActivityForResult(intent, CAMERA_PHOTO);	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera capture matches no other branch and falls to the final else, which
		// closes this screen.
		if (CAMERA_PHOTO == requestCode && resultCode == RESULT_OK) {
        	startPhotoCrop(outUri);
        }else if (SDC_PHOTO == requestCode) {
        	// A gallery result without data, such as a cancel, is ignored and the screen stays
        	// open.
        	if (data != null) {
				Uri originalUri = data.getData(); // 获得图片的uri
				// The content URI is converted to a file path and back to a file URI before
				// cropping.
				Uri uri = Uri.fromFile(new File(Util.getPhotoPath(this, originalUri)));
				startPhotoCrop(uri);
			}
        }else if(CROP == requestCode){

			if (resultCode == RESULT_OK && data != null) {
				// The path is read from resUri, the file the crop was told to write, not from the
				// returned data.
				String filepath = Util.getPhotoPath(this, resUri);

				Intent resultData = new Intent();
				// position is copied from the launching Intent, defaulting to 0, so the caller can
				// tell which slot the image fills.
				resultData.putExtra("position", getIntent().getIntExtra("position", 0));
				resultData.putExtra("fileName", filepath);
				setResult(RESULT_OK, resultData);
				finish();
			}
        } else {
            this.finish();
        }
		
    }

	private void startPhotoCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// Equal aspect values and a 400 by 400 output give a square crop.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		// With return-data false the crop writes to EXTRA_OUTPUT instead of returning a bitmap in
		// the result.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, resUri);
		startActivityForResult(intent, CROP);
	}
}
