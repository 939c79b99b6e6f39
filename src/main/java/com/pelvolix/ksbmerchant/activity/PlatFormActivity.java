/*
 * Collects an account id and password for each of four delivery platforms, shown as four foldable
 * sections, each with its own confirm button. initView restores the eight saved field texts and
 * the saved next-button state, then sends every click to onClick. A click on a header or arrow
 * opens or shuts that section and flips its is_foldN flag. A confirm click checks that both fields
 * are filled in and then folds the section. The next button saves every field, marks steps one to
 * three done, moves AllInformationActivity to its third tab, and stores the four accounts as a
 * JSON list through savePlatformJson.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.navisdk.R;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PlatFormActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "---------->TAG";
	private Button button_next;
	/**
	 * is_foldN is true while section N is open. Each starts as false, so the first click on that
	 * header or arrow takes the else branch and shows the section.
	 */
	private boolean is_fold1=false;
	private boolean is_fold2=false;
	private boolean is_fold3=false;
	private boolean is_fold4=false;
	/**
	 * Holds the saved "is_button_next" key. It is set and read only in initView, to choose
	 * button_next's starting background.
	 */
	private boolean is_button_next=false;
	private Button button_confirm1;
	private Button button_confirm2;
	private Button button_confirm3;
	private Button button_confirm4;
	/**
	 * flag1 to flag8 record, at the last confirm click, whether each section's id field (odd
	 * numbers) or password field (even numbers) was empty. They are rewritten on each confirm and
	 * read only inside that same case.
	 */
	private boolean flag1;
	private boolean flag2;
	private boolean flag3;
	private boolean flag4;
	private boolean flag5;
	private boolean flag6;
	private boolean flag7;
	private boolean flag8;
	private ImageView imageView_unfold1;
	private ImageView imageView_unfold2;
	private ImageView imageView_unfold3;
	private ImageView imageView_unfold4;
	private EditText editText_eleme_id;
	private EditText editText_eleme_pass;
	private EditText editText_meituan_id;
	private EditText editText_meituan_pass;
	private EditText editText_baidu_id;
	private EditText editText_baidu_pass;
	private EditText editText_koubei_id;
	private EditText editText_koubei_pass;
	private RelativeLayout relativeLayout_eleme;
	private RelativeLayout relativeLayout_meituan;
	private RelativeLayout relativeLayout_baidu;
	private RelativeLayout relativeLayout_koubei;
	/**
	 * This instance is used only for reads (getString, getBoolean); every write goes through
	 * SharePrefUtil's static save methods.
	 */
	private SharePrefUtil sp=new SharePrefUtil();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nsdk_layout_tts_downloading_layout);
		// A failure inside initView, such as a missing view id, is reported and swallowed, so
		// views bound after the failing line get no listener.
		try{
		initView();
		}catch(Exception e){
			e.printStackTrace();
			MobclickAgent.reportError(this.getApplicationContext(), e);
			TestinAgent.uploadException(PlatFormActivity.this, e.toString(), e);
		}
	}

	/**
	 * Binds every view, fills the fields from preferences, adds the focus listeners, sets
	 * button_next's background, and last registers this activity as the click listener. It must
	 * run after setContentView.
	 */
	public void initView() {
		button_next=(Button)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_next);
		button_confirm1=(Button)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_confirm1);
		button_confirm2=(Button)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_confirm2);
		button_confirm3=(Button)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_confirm3);
		button_confirm4=(Button)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_confirm4);
		imageView_unfold1=(ImageView)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_unfold1);
		imageView_unfold2=(ImageView)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_unfold2);
		imageView_unfold3=(ImageView)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_unfold3);
		imageView_unfold4=(ImageView)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_unfold4);
		editText_eleme_id=(EditText)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_eleme_id);
		editText_eleme_pass=(EditText)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_eleme_pass);
		editText_meituan_id=(EditText)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_meituan_id);
		editText_meituan_pass=(EditText)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_meituan_pass);
		editText_baidu_id=(EditText)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_baidu_id);
		editText_baidu_pass=(EditText)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_baidu_pass);
		editText_koubei_id=(EditText)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_koubei_id);
		editText_koubei_pass=(EditText)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_koubei_pass);
		relativeLayout_eleme=(RelativeLayout)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_eleme);
		relativeLayout_meituan=(RelativeLayout)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_meituan);
		relativeLayout_baidu=(RelativeLayout)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_baidu);
		relativeLayout_koubei=(RelativeLayout)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_koubei);
		
		// Each key is the field's own name, with "" passed as the fallback. These keys must match
		// the ones written in the button_next case, or saved text will not be shown again.
		editText_eleme_id.setText(sp.getString(PlatFormActivity.this, "editText_eleme_id", ""));
		editText_eleme_pass.setText(sp.getString(PlatFormActivity.this, "editText_eleme_pass", ""));
		editText_meituan_id.setText(sp.getString(PlatFormActivity.this, "editText_meituan_id", ""));
		editText_meituan_pass.setText(sp.getString(PlatFormActivity.this, "editText_meituan_pass", ""));
		editText_baidu_id.setText(sp.getString(PlatFormActivity.this, "editText_baidu_id", ""));
		editText_baidu_pass.setText(sp.getString(PlatFormActivity.this, "editText_baidu_pass", ""));
		editText_koubei_id.setText(sp.getString(PlatFormActivity.this, "editText_koubei_id", ""));
		editText_koubei_pass.setText(sp.getString(PlatFormActivity.this, "editText_koubei_pass", ""));
		
		// Focusing a password field changes that section's confirm button background. Losing focus
		// does nothing, so the new background stays once the field has been focused.
		editText_eleme_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				button_confirm1.setBackgroundResource(R.drawable.nsdk_drawable_common_ic_map_its_off);
			}
		} );
		editText_meituan_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				button_confirm2.setBackgroundResource(R.drawable.nsdk_drawable_common_ic_map_its_off);
			}
		} );
		editText_baidu_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				button_confirm3.setBackgroundResource(R.drawable.nsdk_drawable_common_ic_map_its_off);
			}
		} );
		editText_koubei_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				button_confirm4.setBackgroundResource(R.drawable.nsdk_drawable_common_ic_map_its_off);
			}
		} );
		
		// If button_next was pressed on an earlier visit, it starts with the same background that
		// a successful confirm gives it.
		is_button_next =sp.getBoolean(PlatFormActivity.this, "is_button_next", false);
		if(is_button_next){
			button_next.setBackgroundResource(R.drawable.nsdk_drawable_common_ic_map_its_off);
		}
		button_next.setOnClickListener(this);
		button_confirm1.setOnClickListener(this);
		button_confirm2.setOnClickListener(this);
		button_confirm3.setOnClickListener(this);
		button_confirm4.setOnClickListener(this);
		imageView_unfold1.setOnClickListener(this);
		imageView_unfold2.setOnClickListener(this);
		imageView_unfold3.setOnClickListener(this);
		imageView_unfold4.setOnClickListener(this);
		button_confirm1.setOnClickListener(this);
		button_confirm2.setOnClickListener(this);
		button_confirm3.setOnClickListener(this);
		button_confirm4.setOnClickListener(this);
		// The header rows share their cases with the arrow images, so tapping either one opens or
		// shuts the same section.
		relativeLayout_eleme.setOnClickListener(this);
		relativeLayout_meituan.setOnClickListener(this);
		relativeLayout_baidu.setOnClickListener(this);
		relativeLayout_koubei.setOnClickListener(this);
		
	}

	/**
	 * Dispatches on the view id. The first three sections follow the same pattern: a header or
	 * arrow click opens or shuts the section, and a confirm click checks the fields and folds the
	 * section. The fourth differs only in its confirm case.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_eleme:
		case com.pelvolix.kuaisongbaomerchant.R.id.imageView_unfold1:
			// If open, the arrow icon is swapped and the id, password and confirm views are
			// hidden; if shut, the reverse. For example, with is_fold1 false the first click shows
			// the three views and sets it true, and a second click hides them and sets it false.
			if(is_fold1){
				imageView_unfold1.setImageResource(R.drawable.nsdk_drawable_rg_ic_fullview);
				editText_eleme_id.setVisibility(View.GONE);
				editText_eleme_pass.setVisibility(View.GONE);
				button_confirm1.setVisibility(View.GONE);
				is_fold1=false;
			}else{
				imageView_unfold1.setImageResource(R.drawable.nsdk_drawable_rg_assist_joint_right);
				editText_eleme_id.setVisibility(View.VISIBLE);
				editText_eleme_pass.setVisibility(View.VISIBLE);
				button_confirm1.setVisibility(View.VISIBLE);
				is_fold1=true;
			}
			break;
		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_meituan:
		case com.pelvolix.kuaisongbaomerchant.R.id.imageView_unfold2:
			if(is_fold2){
				imageView_unfold2.setImageResource(R.drawable.nsdk_drawable_rg_ic_fullview);
				editText_meituan_id.setVisibility(View.GONE);
				editText_meituan_pass.setVisibility(View.GONE);
				button_confirm2.setVisibility(View.GONE);
				is_fold2=false;
			}else{
				imageView_unfold2.setImageResource(R.drawable.nsdk_drawable_rg_assist_joint_right);
				editText_meituan_id.setVisibility(View.VISIBLE);
				editText_meituan_pass.setVisibility(View.VISIBLE);
				button_confirm2.setVisibility(View.VISIBLE);
				is_fold2=true;
			}
			break;
		// This case checks none of the fields: whatever each holds, empty text included, is saved,
		// whether or not any confirm was pressed.
		case com.pelvolix.kuaisongbaomerchant.R.id.button_next:
			// Makes steps one to three clickable on AllInformationActivity's static step images,
			// and saves step1 to step3 as true so the same state can be read back later.
			AllInformationActivity.imageView_step_one.setClickable(true);
			AllInformationActivity.imageView_step_two.setClickable(true);
			AllInformationActivity.imageView_step_three.setClickable(true);
			
			SharePrefUtil.saveBoolean(PlatFormActivity.this, "step1", true);
			SharePrefUtil.saveBoolean(PlatFormActivity.this, "step2", true);
			SharePrefUtil.saveBoolean(PlatFormActivity.this, "step3", true);
			
			// Switches AllInformationActivity's host to the tab tagged THREE and swaps the three
			// step icons to match.
			AllInformationActivity.mHost.setCurrentTabByTag("THREE");
			AllInformationActivity.imageView_step_one.setImageResource(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed_night);
			AllInformationActivity.imageView_step_two.setImageResource(R.drawable.nsdk_drawable_rg_ic_car3d_night);
			AllInformationActivity.imageView_step_three.setImageResource(R.drawable.nsdk_drawable_rg_hud_turn_right_back);
			
			
			// These are the same keys initView reads, so when the screen is opened again the
			// fields show these values.
			SharePrefUtil.saveString(PlatFormActivity.this, "editText_eleme_id", editText_eleme_id.getText().toString());
			SharePrefUtil.saveString(PlatFormActivity.this, "editText_eleme_pass", editText_eleme_pass.getText().toString());
			SharePrefUtil.saveString(PlatFormActivity.this, "editText_meituan_id", editText_meituan_id.getText().toString());
			SharePrefUtil.saveString(PlatFormActivity.this, "editText_meituan_pass", editText_meituan_pass.getText().toString());
			SharePrefUtil.saveString(PlatFormActivity.this, "editText_baidu_id", editText_baidu_id.getText().toString());
			SharePrefUtil.saveString(PlatFormActivity.this, "editText_baidu_pass", editText_baidu_pass.getText().toString());
			SharePrefUtil.saveString(PlatFormActivity.this, "editText_koubei_id", editText_koubei_id.getText().toString());
			SharePrefUtil.saveString(PlatFormActivity.this, "editText_koubei_pass", editText_koubei_pass.getText().toString());
			// initView reads this on the next visit to choose button_next's starting background.
			SharePrefUtil.saveBoolean(PlatFormActivity.this, "is_button_next", true);
			
			// Runs after the single keys are written; the JSON list holds the same field values in
			// one string.
			savePlatformJson();//保存json数据
			break;
		// Both fields must be non-empty; the text is not trimmed, so a single space passes. If
		// either field is empty, a short toast asks for complete information and the section stays
		// open. Otherwise the section folds just as a closing click on its header would, and
		// button_next gets the ready background.
		case com.pelvolix.kuaisongbaomerchant.R.id.button_confirm1:
			if(editText_eleme_id.getText().toString().equals("")){
				 flag1=true;
			}else{
			 flag1=false;
			}
			if(editText_eleme_pass.getText().toString().equals("")){
				 flag2=true;
			}else{
				flag2=false;
			}
			if(flag1==true||flag2==true){
				Toast.makeText(PlatFormActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
			}else{
			imageView_unfold1.setImageResource(R.drawable.nsdk_drawable_rg_ic_fullview);
			editText_eleme_id.setVisibility(View.GONE);
			editText_eleme_pass.setVisibility(View.GONE);
			button_confirm1.setVisibility(View.GONE);
			is_fold1=false;
			
			button_next.setBackgroundResource(R.drawable.nsdk_drawable_common_ic_map_its_off);
			}
			break;
		// Same check as the first confirm, applied to the second section through flag3 and flag4.
		case com.pelvolix.kuaisongbaomerchant.R.id.button_confirm2:
			if(editText_meituan_id.getText().toString().equals("")){
				 flag3=true;
			}else{
			 flag3=false;
			}
			if(editText_meituan_pass.getText().toString().equals("")){
				 flag4=true;
			}else{
				flag4=false;
			}
			if(flag3==true||flag4==true){
				Toast.makeText(PlatFormActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
			}else{
			imageView_unfold2.setImageResource(R.drawable.nsdk_drawable_rg_ic_fullview);
			editText_meituan_id.setVisibility(View.GONE);
			editText_meituan_pass.setVisibility(View.GONE);
			button_confirm2.setVisibility(View.GONE);
			is_fold2=false;
			
			button_next.setBackgroundResource(R.drawable.nsdk_drawable_common_ic_map_its_off);
			}
			break;
		// Opens or shuts the third section, using the same steps as the first.
		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_baidu:
		case com.pelvolix.kuaisongbaomerchant.R.id.imageView_unfold3:
			if(is_fold3){
				imageView_unfold3.setImageResource(R.drawable.nsdk_drawable_rg_ic_fullview);
				editText_baidu_id.setVisibility(View.GONE);
				editText_baidu_pass.setVisibility(View.GONE);
				button_confirm3.setVisibility(View.GONE);
				is_fold3=false;
			}else{
				imageView_unfold3.setImageResource(R.drawable.nsdk_drawable_rg_assist_joint_right);
				editText_baidu_id.setVisibility(View.VISIBLE);
				editText_baidu_pass.setVisibility(View.VISIBLE);
				button_confirm3.setVisibility(View.VISIBLE);
				is_fold3=true;
			}
			
			break;
		// Same check as the first confirm, applied to the third section through flag5 and flag6.
		case com.pelvolix.kuaisongbaomerchant.R.id.button_confirm3:
			if(editText_baidu_id.getText().toString().equals("")){
				 flag5=true;
			}else{
			 flag5=false;
			}
			if(editText_baidu_pass.getText().toString().equals("")){
				flag6=true;
			}else{
				 flag6=false;
			}
			if(flag5==true||flag6==true){
				Toast.makeText(PlatFormActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
			}else{
			imageView_unfold3.setImageResource(R.drawable.nsdk_drawable_rg_ic_fullview);
			editText_baidu_id.setVisibility(View.GONE);
			editText_baidu_pass.setVisibility(View.GONE);
			button_confirm3.setVisibility(View.GONE);
			is_fold3=false;
			
			button_next.setBackgroundResource(R.drawable.nsdk_drawable_common_ic_map_its_off);
			}
			break;
		// Opens or shuts the fourth section, using the same steps as the first.
		case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_koubei:
		case com.pelvolix.kuaisongbaomerchant.R.id.imageView_unfold4:
				if(is_fold4){
					imageView_unfold4.setImageResource(R.drawable.nsdk_drawable_rg_ic_fullview);
					editText_koubei_id.setVisibility(View.GONE);
					editText_koubei_pass.setVisibility(View.GONE);
					button_confirm4.setVisibility(View.GONE);
					is_fold4=false;
				}else{
					imageView_unfold4.setImageResource(R.drawable.nsdk_drawable_rg_assist_joint_right);
					editText_koubei_id.setVisibility(View.VISIBLE);
					editText_koubei_pass.setVisibility(View.VISIBLE);
					button_confirm4.setVisibility(View.VISIBLE);
					is_fold4=true;
				}
			   break;
		// The empty checks are stored straight into flag7 and flag8. On success the section folds,
		// and button_next's background is left as it is.
		case com.pelvolix.kuaisongbaomerchant.R.id.button_confirm4:
			flag7=editText_koubei_id.getText().toString().equals("");
			flag8=editText_koubei_pass.getText().toString().equals("");
			if(flag7==true||flag8==true){
				Toast.makeText(PlatFormActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
			}else{
			imageView_unfold4.setImageResource(R.drawable.nsdk_drawable_rg_ic_fullview);
			editText_koubei_id.setVisibility(View.GONE);
			editText_koubei_pass.setVisibility(View.GONE);
			button_confirm4.setVisibility(View.GONE);
			is_fold4=false;
			}
			break;
		default:
			   break;
		}
		
	}
	/**
	 * Builds one PlatformAccount per section in a fixed order, first to fourth. Each holds a
	 * display name and the current text of its two fields. The list is turned into JSON and saved
	 * under "platform_json". Empty fields give empty strings rather than leaving an entry out, so
	 * the saved list always has four items.
	 */
	public void savePlatformJson() {
		PlatformAccount elemeAccount=new PlatformAccount();
		elemeAccount.setAccount(editText_eleme_id.getText().toString());
		elemeAccount.setName("饿了吗");
		elemeAccount.setPasswd(editText_eleme_pass.getText().toString());
		
		PlatformAccount meituanAccount=new PlatformAccount();
		meituanAccount.setAccount(editText_meituan_id.getText().toString());
		meituanAccount.setName("美团外卖");
		meituanAccount.setPasswd(editText_meituan_pass.getText().toString());
		
		PlatformAccount baiduAccount=new PlatformAccount();
		baiduAccount.setAccount(editText_baidu_id.getText().toString());
		baiduAccount.setName("百度外卖");
		baiduAccount.setPasswd(editText_baidu_pass.getText().toString());
		
		PlatformAccount kouBeiAccount=new PlatformAccount();
		kouBeiAccount.setAccount(editText_koubei_id.getText().toString());
		kouBeiAccount.setName("口碑外卖");
		kouBeiAccount.setPasswd(editText_koubei_pass.getText().toString());
		
		List<PlatformAccount> list=new ArrayList<PlatformAccount>();
		list.add(elemeAccount);
		list.add(meituanAccount);
		list.add(baiduAccount);
		list.add(kouBeiAccount);
		
		// fastjson builds each object's keys from the public getters, so the JSON carries name,
		// account and passwd for each entry.
		String json_list=JSON.toJSONString(list);
        SharePrefUtil.saveString(PlatFormActivity.this, "platform_json", json_list);
		}
	/**
	 * 
	 * 平台账号数据
	 * 
	 * 
	 */
	class PlatformAccount{
		
		/**
		 * Set only through these setters in savePlatformJson. Renaming a getter changes the JSON
		 * key stored under "platform_json".
		 */
		private String name;
		private String account;
		private String passwd;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getAccount() {
			return account;
		}
		public void setAccount(String account) {
			this.account = account;
		}
		public String getPasswd() {
			return passwd;
		}
		public void setPasswd(String passwd) {
			this.passwd = passwd;
		}
		
	}
	/**
	 * onResume and onPause come in matched pairs for each visit, so the analytics service can
	 * measure the time spent on this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 友盟统计
		 */
         MobclickAgent.onResume(this);
		
	}
	/**
	 * This must stay paired with the onResume call above; without it the session for this screen
	 * is never closed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		/**
		 * 友盟统计
		 */
		MobclickAgent.onPause(this);
	}
}
