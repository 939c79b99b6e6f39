/*
 * Collects the first step's details: owner name, identity number, shipper name and two camera
 * photos, one of the identity card and one of the license. Text, photo paths, the view sizes used
 * for thumbnails and a colour flag are cached through SharePrefUtil, so initView can refill the
 * form when it is reopened. Photos are taken by the system camera, which writes to a fixed file
 * from getOutputMediaFile. fileUri carries that target across onSaveInstanceState and onCreate
 * into onActivityResult. When every field and photo is present, button_next uses
 * AllInformationActivity's static views and TabHost to unlock steps and move to tab TWO.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.lidroid.xutils.BitmapUtils;
import com.pelvolix.ksbmerchant.utils.BitmapUtil;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ApproveInfoActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "---------->TAG";
	private static final String IMAGES = "IMG_/*";
	private RelativeLayout relativeLayout_identity, relativeLayout_shipper_info;
	private EditText editText_name, editText_identity_num, editText_shipper_name;
	private ImageView imageView_identity, imageView_license, imageView_unfold1,
			imageView_unfold2;
	private Button button_next;
	/**
	 * Target of the most recent capture. Both photo buttons share it, so onActivityResult reads
	 * whichever path was set last.
	 */
	private Uri fileUri;
	/**
	 * The fold flags start false, so the first tap on a header expands its section. flag1 to flag5
	 * hold the last validation result, where true means that item is missing.
	 */
	private boolean is_fold1 = false, is_fold2 = false,
			flag1, flag2, flag3, flag4, flag5;
	private boolean flag = false;// 控制背景色
	/**
	 * Passed as which_pic: getOutputMediaFile treats 1 as the identity file and any other value as
	 * the license file.
	 */
	private int is_identity = 1, is_license = 2;
	private SharePrefUtil sp = new SharePrefUtil();
	private BitmapUtil bitmapUtil = new BitmapUtil();
	private Bitmap bitmap;
	/**
	 * Request code for the identity photo. The license photo uses MEDIA_TYPE_IMAGE (201), and
	 * onActivityResult treats any code other than 200 as the license.
	 */
	private static final int SCAN_IMG = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nsdk_layout_rg_bubble_view);
		// Restored before initView so that a result arriving after the activity was recreated
		// still finds the capture path.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
			TestinAgent.uploadException(this, e.toString(), e);
		}
	}

	public void initView() {
		BitmapUtils utils = new BitmapUtils(this);
		

		button_next = (Button) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_next);
		editText_name = (EditText) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_name);
		editText_identity_num = (EditText) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_identity_num);
		editText_shipper_name = (EditText) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_shipper_name);
		imageView_identity = (ImageView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_identity);
		imageView_license = (ImageView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_license);
		imageView_unfold1 = (ImageView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_unfold1);
		imageView_unfold2 = (ImageView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_unfold2);
		relativeLayout_identity = (RelativeLayout) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_identity);
		relativeLayout_shipper_info = (RelativeLayout) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_shipper_info);
		// 取缓存
		editText_name.setText(sp.getString(this, "editText_name", ""));
		editText_identity_num.setText(sp.getString(this, "editText_identity_num", ""));// 身份证的缓存
		editText_shipper_name.setText(sp.getString(this, "shipper_name", ""));// 货主名的缓存
		// With no cached path, the empty default names a file that does not exist, so no thumbnail
		// is built.
		File file1=new File(sp.getString(this, "identity_path",""));
		if(file1.exists())
		{
			String filename=sp.getString(this, "identity_path","");// 身份证图片路径的缓存
			// Width and height fall back to 1 when no size was cached. Otherwise they are the view
			// sizes saved in onActivityResult.
			int w=sp.getInt(this, "identity_w", 1);
			int h=sp.getInt(this, "identity_h", 1);
			bitmap=bitmapUtil.createThumbnail(filename,w,h);  //生成缩略图
			imageView_identity.setImageBitmap(bitmap);		
		}
		File file2=new File(sp.getString(this, "license_path",""));
		if(file2.exists())
		{		
			String filename=sp.getString(this, "license_path","");// 营运证图片路径的缓存
			int w=sp.getInt(this, "license_w", 1);
			int h=sp.getInt(this, "license_h", 1);
			bitmap=bitmapUtil.createThumbnail(filename,w,h);  //生成缩略图
			imageView_license.setImageBitmap(bitmap);
		}
		// is_color is stored after a license photo has been saved to file, so the button keeps its
		// changed background when the form is reopened.
		flag = sp.getBoolean(this, "is_color", false);
		if (flag) {
			button_next
					.setBackgroundResource(R.drawable.nsdk_drawable_common_ic_map_its_off);
		}
		button_next.setOnClickListener(this);
		imageView_identity.setOnClickListener(this);
		imageView_license.setOnClickListener(this);
		relativeLayout_identity.setOnClickListener(this);
		relativeLayout_shipper_info.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each header toggles its section: if expanded, it hides the section's fields and swaps
		// the arrow; otherwise it does the reverse.
		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_identity:
			if (is_fold1) {
				imageView_unfold1
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_fullview);
				editText_name.setVisibility(View.GONE);
				editText_identity_num.setVisibility(View.GONE);
				imageView_identity.setVisibility(View.GONE);
				is_fold1 = false;
			} else {
				imageView_unfold1
						.setImageResource(R.drawable.nsdk_drawable_rg_assist_joint_right);
				editText_name.setVisibility(View.VISIBLE);
				editText_identity_num.setVisibility(View.VISIBLE);
				imageView_identity.setVisibility(View.VISIBLE);
				is_fold1 = true;
			}
			break;
		case com.pelvolix.kuaisongbaomerchant.R.id.imageView_identity:
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Every identity capture writes to the same IMG_identity.jpg and replaces the previous
			// photo.
			fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, is_identity);
			i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(i, SCAN_IMG);
			break;
		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_shipper_info:
			if (is_fold2) {
				imageView_unfold2
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_fullview);
				imageView_license.setVisibility(View.GONE);
				editText_shipper_name.setVisibility(View.GONE);
				is_fold2 = false;
			} else {
				imageView_unfold2
						.setImageResource(R.drawable.nsdk_drawable_rg_assist_joint_right);
				imageView_license.setVisibility(View.VISIBLE);
				editText_shipper_name.setVisibility(View.VISIBLE);
				is_fold2 = true;
			}
			break;
		case com.pelvolix.kuaisongbaomerchant.R.id.imageView_license:
			Intent i2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, is_license);
			i2.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			// MEDIA_TYPE_IMAGE doubles as the request code here; because it is not 200, the result
			// is handled by the license branch of onActivityResult.
			startActivityForResult(i2, MEDIA_TYPE_IMAGE);
			break;
		case com.pelvolix.kuaisongbaomerchant.R.id.button_next:
			/** 是否完全输入，然后拍照 */
			if (editText_name.getText().toString().equals("")) {
				flag1 = true;
			} else {
				flag1 = false;
			}
			if (editText_identity_num.getText().toString().equals("")) {
				flag2 = true;
			} else {
				flag2 = false;
			}
			if (editText_shipper_name.getText().toString().equals("")) {
				flag5 = true;
			} else {
				flag5 = false;
			}
			// An image view counts as filled once it holds any drawable, whether from a cached
			// file, a saved capture or a camera thumbnail.
			if (imageView_identity.getDrawable() == null) {
				flag3 = true;
			} else {
				flag3 = false;
			}
			if (imageView_license.getDrawable() == null) {
				flag4 = true;
			} else {
				flag4 = false;
			}
			// Example: name and number typed, shipper name empty, both photos set. flag5 is true,
			// so only the toast is shown, and nothing is saved or unlocked.
			if (flag1 || flag2 || flag3 || flag4 || flag5) {
				Toast.makeText(this, "请检查是否全部填写或拍照", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Relies on the static fields that AllInformationActivity.initView sets before
				// adding this activity as tab ONE.
				AllInformationActivity.imageView_step_one.setClickable(true);
				AllInformationActivity.imageView_step_two.setClickable(true);
				// Marks steps one and two as reached. The three text fields are cached only on
				// this successful path, not on each edit.
				sp.saveBoolean(this, "step1", true);
				sp.saveBoolean(this, "step2", true);
				AllInformationActivity.mHost.setCurrentTabByTag("TWO");
				AllInformationActivity.imageView_step_one
						.setImageResource(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed_night);
				AllInformationActivity.imageView_step_two
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_car3d_night);
				AllInformationActivity.imageView_step_three
						.setImageResource(R.drawable.nsdk_drawable_rg_hud_turn_right);
				// 保存输入的参数，防止退出
				sp.saveString(this, "editText_name", editText_name.getText().toString());
				sp.saveString(this, "editText_identity_num", editText_identity_num.getText().toString());// 身份证的缓存
				sp.saveString(this, "shipper_name", editText_shipper_name.getText().toString());// 货主名的缓存
			}
			break;
		}
	}

	/******************************************
	 * 照片
	 ***************************************************/
	public static final int MEDIA_TYPE_IMAGE = 201;

	/** Create a file Uri for saving an image */
	private static Uri getOutputMediaFileUri(int type, int which_pic) {
		// Wraps the file chosen by getOutputMediaFile in a file: Uri for the camera's output
		// extra.
		return Uri.fromFile(getOutputMediaFile(type, which_pic));
	}

	/** Create a File for saving an image */
	private static File getOutputMediaFile(int type, int which_pic) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = null;
		// A KuaiSongBao folder under the public Pictures directory holds both photos.
		try {
			mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"KuaiSongBao");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// If the folder cannot be created, null is returned instead of a file.
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		// Create a media file name

		File mediaFile = null;
		// Only MEDIA_TYPE_IMAGE yields a file and any other type returns null. Both callers pass
		// MEDIA_TYPE_IMAGE.
		if (type == MEDIA_TYPE_IMAGE) {
			if (which_pic == 1) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ "IMG_identity" + ".jpg");
			} else {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator
						+ "IMG_license" + ".jpg");
			}
		} else
			return null;
		return mediaFile;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled capture leaves the view and the cache
		// unchanged.
		if (requestCode == SCAN_IMG) {
			if (RESULT_OK == resultCode) {
				// If the camera returns a small bitmap in the data extra, it is only shown and not
				// cached. Otherwise the full photo is read from fileUri, and its path and the view
				// size are stored for initView.
				if (data != null && data.hasExtra("data")) {
					Bitmap thumbnail = (Bitmap) data.getParcelableExtra("data");
					imageView_identity.setImageBitmap(thumbnail);
				} else {
					
						// The thumbnail is sized to the view's current width and height, and the
						// same sizes are cached so initView can rebuild it.
						bitmap=bitmapUtil.createThumbnail(fileUri.getPath(),imageView_identity.getWidth(),imageView_identity.getHeight());
						imageView_identity.setImageBitmap(bitmap);
						sp.saveInt(this,"identity_w",imageView_identity.getWidth());
						sp.saveInt(this,"identity_h", imageView_identity.getHeight());
						sp.saveString(this, "identity_path", fileUri.getPath());
						
				}
			}
		} else {
			if (RESULT_OK == resultCode) {
				if (data != null && data.hasExtra("data")) {
					Bitmap thumbnail = (Bitmap) data.getParcelableExtra("data");
					imageView_license.setImageBitmap(thumbnail);
				} else {
					
						bitmap=bitmapUtil.createThumbnail(fileUri.getPath(),imageView_license.getWidth(),imageView_license.getHeight());
						imageView_license.setImageBitmap(bitmap);
						// A license photo saved to file also changes the button background and
						// stores is_color, so the change survives reopening the form.
						button_next.setBackgroundResource(R.drawable.nsdk_drawable_common_ic_map_its_off);
						sp.saveBoolean(this, "is_color", true);
						sp.saveString(this, "license_path", fileUri.getPath());
						sp.saveInt(this,"license_w",imageView_license.getWidth());
						sp.saveInt(this,"license_h",imageView_license.getHeight());
						
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机在前台时本界面可能被回收, 保留照片的路径
		outState.putParcelable("fileUri", fileUri);
	}

	/******************************************
	 * 照片
	 ***************************************************/
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and MobclickAgent.onPause below are called in pairs around
		// the time the screen is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
