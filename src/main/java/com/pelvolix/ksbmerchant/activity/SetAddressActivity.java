/*
 * Collects a merchant's contact and address details, shrinks two previously chosen photos, and
 * posts everything with the photos' MD5 hashes to the server. initView reads the merchant id and
 * the old photo paths from preferences and writes compressed JPEG copies into the app's files
 * directory. onClick gathers the form and stored values. If the street text still equals the
 * stored street, the stored coordinates are uploaded at once; otherwise the street is geocoded
 * first, and GeoCodeListener passes the result through the handler, which then uploads. Upload
 * results and geocode errors reach the UI as handler messages, which show toasts or open
 * MainActivity.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbmerchant.helper.StartLocation;
import com.pelvolix.ksbmerchant.utils.BitmapUtil;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.pelvolix.kuaisongbaomerchant.R;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善地址信息
 */
public class SetAddressActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "---------->TAG";
	/**
	 * These input fields are static, so every instance shares them and they point at the views of
	 * the most recently created activity.
	 */
	public static EditText editText_contacts_name;
	public static EditText editText_contacts_phone;
	public static EditText editText_ssq;
	public static EditText editText_street;
	public static EditText editText_door_num;
	private Button button_confirm;
	/**
	 * The form and stored values are copied into these fields in onClick, so the handler's
	 * AGAIN_OBTAIN_XY branch can reuse them once geocoding finishes.
	 */
	private String address_detail;
	private String province;
	private String city;
	private String district;
	private String streetStr;
	private String contacts_name;
	private String contacts_phone;
	/**
	 * upload_x holds longitude and upload_y latitude, taken either from preferences ("sp_x",
	 * "sp_y") or from the geocode listener.
	 */
	private String upload_x;
	private String upload_y;
	private String source_code;
	
	private String identity_card_name;
	private String identity_card_id;
	
	private String sp_id;
	private String sp_name;
	private String takeout_platform;//套餐选中,第三方平台
	
	/**
	 * Paths of the original photos read from preferences; the two fields below receive the paths
	 * of the compressed copies, and they are set only when a copy is written without an
	 * IOException.
	 */
	private String old_identity_path;
	private String old_license_path;
	private String identity_card_pic;
	private String business_licence_pic;
	
	private BitmapUtil bpUtil = new BitmapUtil();
	private SharePrefUtil sp = new SharePrefUtil();
	/**
	 * Error text from the server's "errors" field, set in the network callback and read when the
	 * handler shows the failure toast.
	 */
	private String set_fail;
	/**
	 * True when the street text is unchanged from the stored street, which selects stored
	 * coordinates over geocoding.
	 */
	private boolean flag;
	
	//创建Location请求时提供的Intent Action
	public static final String INTENT_ACTION = "com.ksb.service.LocationService";
	//GeoCoder.geocode()的地址编码方法
	private GeoCoder mSearch = null; 
	//百度地图回调接口的监听器
	public GeoCodeListener geoCodeListener = new GeoCodeListener();
	/**
	 * Handler codes: AGAIN_OBTAIN_XY starts the upload after geocoding, 2 and 3 report the
	 * server's answer, and 4 reports an address the geocoder rejected.
	 */
	public static final int UPLOAD_RESULT_SUCCESS=2;
	public static final int UPLOAD_RESULT_FAIL=3;
	public static final int AGAIN_OBTAIN_XY=1;
	public static final int INPUT_ADDRESS_ERROR=4;
	//图片md5
	private String business_license_pic_md5;
	private String identity_card_pic_md5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title must be removed before setContentView, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_address);
		// Any setup exception is reported to both analytics agents instead of crashing, so the
		// screen may end up only partly wired.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext() , e);
			TestinAgent.uploadException(this , e.toString() , e);
		}	
	}
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StartLocation startLocation = new StartLocation(SetAddressActivity.this , 1);
        startLocation.isOpenGps();
        
    }
	//初始化View
	public void initView(){
		//获取商家id
		sp_id = sp.getString(SetAddressActivity.this, "sp_id", "");
		Log.i(TAG , "sp_id="+sp_id);
		//获取旧的图片路径
		old_identity_path = sp.getString(SetAddressActivity.this, "identity_path", "");
		old_license_path = sp.getString(SetAddressActivity.this, "license_path", "");
		
		editText_contacts_name = (EditText) findViewById(R.id.editText_contacts_name);
		editText_contacts_phone = (EditText) findViewById(R.id.editText_contacts_phone);
		editText_ssq = (EditText) findViewById(R.id.editText_ssq);
		editText_street = (EditText) findViewById(R.id.editText_street);
		editText_door_num = (EditText) findViewById(R.id.editText_door_num);
		button_confirm  = (Button) findViewById(R.id.button_confirm);

		//获取焦点时改变button背景，提供用户体验
		editText_contacts_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					button_confirm.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_off);
				}
			}
		});
		//压缩图片
		reduceImage(old_identity_path , 1);
		reduceImage(old_license_path , 2);
		button_confirm.setOnClickListener(this);
	}
	/**
	 * 对图片进行压缩并保存
	 * @param old_path  原来图片的路径
	 * @param which_pic 表明处理证件还是营业执照
	 */
	public void reduceImage(String old_path , int which_pic){
		//压缩图片宽高
		Bitmap reduce_bp = bpUtil.createThumbnail(old_path, 480, 800);
		//图片新路径
		String new_path = getFilesDir() + "/NewPicture";
		File target_file = new File(new_path);
		if(!target_file.exists()){
			target_file.mkdirs();
		}
		
		if(which_pic==1){
			File new_img_file = new File(target_file.getPath() + File.separator + "sfz_"+sp_id+".jpg");	
			// Any earlier copy is removed before the new JPEG is written at quality 60.
			if(new_img_file.exists()){
				new_img_file.delete();
			}
			try {
				BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(new_img_file));
				reduce_bp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
				fos.flush();
				fos.close();
				// The path is recorded only after the write and close succeed; after an
				// IOException the field keeps its previous value.
				identity_card_pic = new_img_file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			File new_img_file = new File(target_file.getPath() + File.separator + "yyzz_" + sp_id + ".jpg");
			if(new_img_file.isFile()){
				new_img_file.delete();
			}
			try {
				BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(new_img_file));
				reduce_bp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
				fos.flush();
				fos.close();
				business_licence_pic = new_img_file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_confirm:
			//获取用户输入联系人姓名
			contacts_name = editText_contacts_name.getText().toString();
			//联系电话
			contacts_phone = editText_contacts_phone.getText().toString();
			//店铺名称
			sp_name = sp.getString(SetAddressActivity.this, "shipper_name", null);
			//门牌号
			address_detail = editText_door_num.getText().toString();
			//套餐package
			takeout_platform = sp.getString(SetAddressActivity.this, "platform_json", "");
			Log.i(TAG , takeout_platform);
			//营业执照md5
			business_license_pic_md5 = checkImageFile(business_licence_pic);
			//身份证md5
			identity_card_pic_md5 = checkImageFile(identity_card_pic);
			Log.i(TAG , "sfz="+identity_card_pic_md5);
			Log.i(TAG , "yyzz="+business_license_pic_md5);
			//获取旧的地址(百度获取的地址)
			streetStr = sp.getString(SetAddressActivity.this, "street", "");
			
			//百度获取的城市
			city = sp.getString(SetAddressActivity.this, "city", "");
			
			province = sp.getString(SetAddressActivity.this , "province" , "");
			district = sp.getString(SetAddressActivity.this , "district" , "");
			identity_card_name = sp.getString(SetAddressActivity.this, "editText_name", "");
			identity_card_id = sp.getString(SetAddressActivity.this, "editText_identity_num", "");
			// This is an exact string match: any edit to the street, even added whitespace, sends
			// the flow through geocoding.
			if(editText_street.getText().toString().equals(streetStr)){
				flag=true;
			}else{
				flag=false;
			}
			if(flag){
				upload_x = sp.getString(SetAddressActivity.this, "sp_x", "");
				upload_y = sp.getString(SetAddressActivity.this, "sp_y", "");
				Log.i(TAG, "upload_x =" + upload_x);
				Log.i(TAG, "upload_y =" + upload_y);
				uploadResult("http://api.merchant.example/mobile/sp/makeup", contacts_name, contacts_phone, 
						business_licence_pic, identity_card_pic, upload_x, upload_y, sp_id , sp_name,
						streetStr, address_detail, province , city , district , "3333" , business_license_pic_md5, identity_card_pic_md5,
						identity_card_name, identity_card_id , takeout_platform);
			}else{
				// Only the literal text "null" stored as the city makes the code fall back to the
				// province/city/district field; the "" default keeps the empty city.
				if(city.equals("null")){
					city = editText_ssq.getText().toString();
				}
				Log.i(TAG, city);
				// No upload happens here; it starts only when the geocode listener posts
				// AGAIN_OBTAIN_XY.
				addressToXY(city, editText_street.getText().toString());
			}
			break;
		default:
			break;
		}
	}
	//百度地图的地理编码
	public void addressToXY(String city , String address){
		Log.i(TAG, "city="+city+";address="+address);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(geoCodeListener);
		mSearch.geocode(new GeoCodeOption().city(city).address(address));
	}
	/**
	 * 上传NET数据
	 * @param url 上传的服务器地址
	 * @param contacts_name 联系人姓名
	 * @param contacts_phone 联系人手机
	 * @param yyzz 营业执照图片路径
	 * @param sfz 证件图片路经
	 * @param x 商铺坐标x
	 * @param y 商铺坐标y
	 */
	public void uploadResult(String url , String contacts_name , String contacts_phone , 
			String yyzz , String sfz , String x , String y , String sp_id ,String sp_name,
			String streetStr , String address_detail , String province , String city , String district , 
			String source_code , String business_license_pic_md5, String identity_card_pic_md5,
			String identity_card_name , String identity_card_id , String takeout_platform){
		// All fields go into the POST body, and the two File parameters attach the compressed
		// images to the same request.
		RequestParams params = new RequestParams();
		params.addBodyParameter("x", x);
		params.addBodyParameter("y", y);
		params.addBodyParameter("contact", contacts_name);
		params.addBodyParameter("phone", contacts_phone);
		params.addBodyParameter("sp_id", sp_id);
		params.addBodyParameter("sp_name", sp_name);
		params.addBodyParameter("address", streetStr);
		params.addBodyParameter("address_detail", address_detail);
		params.addBodyParameter("province", province);
		params.addBodyParameter("city", city);
		params.addBodyParameter("source_code", source_code);
		params.addBodyParameter("district", district);
		params.addBodyParameter("business_license_pic_md5", business_license_pic_md5);
		params.addBodyParameter("identity_card_pic_md5", identity_card_pic_md5);
		
		params.addBodyParameter("identity_card_name", identity_card_name);
		params.addBodyParameter("takeout_platform", takeout_platform);
		params.addBodyParameter("identity_card_id", identity_card_id);
		
		params.addBodyParameter("business_licence_pic", new File(yyzz));
		params.addBodyParameter("identity_card_pic", new File(sfz));
		HttpUtils http = new HttpUtils();  
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {  
		    @Override  
		    public void onSuccess(ResponseInfo<String> responseInfo) { 
		    	Log.i(TAG , responseInfo.result);
		        try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// If "success" is missing or not a boolean, the JSONException is only logged,
					// no message is sent and the user sees no feedback.
					boolean is_Success = jsonObject.getBoolean("success");
					if(is_Success){
						Message message = new Message();
						message.what=UPLOAD_RESULT_SUCCESS;
						handler.sendMessage(message);	
					}else{
						// optString yields "" when "errors" is absent, so the toast then shows
						// only the fixed prefix.
						set_fail = jsonObject.optString("errors");
						Message message = new Message();
						message.what=UPLOAD_RESULT_FAIL;
						handler.sendMessage(message);
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }  
		    @Override  
		    public void onFailure(HttpException error, String msg) {  
		       // Connection failures are shown directly together with the library's message text,
		       // without going through the handler.
		       Toast.makeText(SetAddressActivity.this, "服务器连接失败"+msg, Toast.LENGTH_SHORT).show();
		    }  
		});
	}
	//百度地图地理编码结果的监听
	 class GeoCodeListener implements OnGetGeoCoderResultListener {
	        @Override
	        public void onGetGeoCodeResult(GeoCodeResult result) {	
	        	// A null result or any error code is treated as an unrecognisable address.
	        	if (result == null ||
	        			result.error != SearchResult.ERRORNO.NO_ERROR) {  
	        			//有错 搜索地址不对
	        		Log.i(TAG , "地址不对");
	        		Message message = new Message();
	        		message.what=INPUT_ADDRESS_ERROR;
	        		handler.sendMessage(message);
	        	}else {
		        	String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
		        	Log.i(TAG,strInfo+"..");
		        	// Longitude becomes x and latitude becomes y, stored as text; latitude 31.2
		        	// and longitude 121.4 give x "121.4" and y "31.2".
		        	upload_x = result.getLocation().longitude+"";
		        	upload_y = result.getLocation().latitude+"";
		        	Message message = new Message();
		        	message.what=AGAIN_OBTAIN_XY;
		        	handler.sendMessage(message);
	        	}
	        	
	        }
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			}
	};
	/**
	 * Uploads after geocoding use the current street text, not the stored streetStr, together with
	 * the newly geocoded coordinates.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AGAIN_OBTAIN_XY:
				Log.i(TAG, "修改后upload_x ="+upload_x);
	        	Log.i(TAG, "修改后upload_y ="+upload_y);
	        	
	        	//在百度地图定位成功后 再上传其他数据
	        	uploadResult("http://api.merchant.example/mobile/sp/makeup", contacts_name, contacts_phone, 
	        			business_licence_pic, identity_card_pic, upload_x, upload_y,sp_id,sp_name,
	        			editText_street.getText().toString(), address_detail, province , city , district , "3333",business_license_pic_md5, identity_card_pic_md5,
	        			identity_card_name, identity_card_id ,takeout_platform);
				break;
			case UPLOAD_RESULT_SUCCESS:
				Toast.makeText(SetAddressActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(SetAddressActivity.this , MainActivity.class);
				startActivity(intent);
				// Finishing after starting MainActivity keeps Back from returning to this form.
				finish();
				break;
			case UPLOAD_RESULT_FAIL:
				Toast.makeText(SetAddressActivity.this, "上传失败,"+set_fail, Toast.LENGTH_SHORT).show();
				break;
			case INPUT_ADDRESS_ERROR:
				Toast.makeText(SetAddressActivity.this, "地址无法识别", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		};
	};
	/**
	* 检验本地SD卡图片两张信息完整性
	*/
	public static String checkImageFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			FileInputStream fileInputStream = null;
			ByteArrayOutputStream byteArrayOutputStream = null;
			String md5ValidteStr = "";
			try {
				MessageDigest mDigest = MessageDigest.getInstance("MD5");
				fileInputStream = new FileInputStream(file);
				byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = fileInputStream.read(buffer)) > -1) {
					byteArrayOutputStream.write(buffer, 0, len);
				}
				mDigest.update(byteArrayOutputStream.toByteArray());
				byte[] result = mDigest.digest();

				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < result.length; i++) {
					// Masking with 0xff turns signed bytes into 0 to 255; values below 16 get a
					// leading zero (10 becomes "0a"), so a 16-byte digest always yields 32
					// characters.
					int data = result[i] & 0xff;
					String hex = Integer.toHexString(data);
					if (hex.length() < 2) {
						sb.append("0");
					}
					sb.append(hex);
				}
				md5ValidteStr = sb.toString();
			} catch (Exception e) {
				return null;
			} finally {
				// Only the file stream needs closing; a failure while closing it is ignored.
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {

					}
				}
			}
			return md5ValidteStr;
		} else {
			Log.i("------------->" , "图片不存在, path = " + filePath);
			return null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
