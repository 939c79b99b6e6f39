/*
 * Runs the merchant sign-up screen, with a phone field, two password fields, a verification code
 * field and buttons. Tapping the code button starts a one-second timer whose ticks pass through
 * the shared handler to drive a 60-second countdown on that button. The same tap posts the phone
 * number to the captcha endpoint. Tapping confirm, when both passwords match, posts the phone,
 * password and code. The network callbacks store any error text in fields, then send a result code
 * to the same handler, which shows toasts or moves on to the next screen.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.navisdk.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbmerchant.utils.SharePrefUtil;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册类
 */
public class RegisterActivity extends Activity implements View.OnClickListener{
      /**
       * Result codes sent to the handler. They must stay distinct from each other and from the
       * 0x00 timer tick, because handleMessage switches on them.
       */
      public static final int OBTAIN_CAPTCHA_FAIL = 9;
      public static final int OBTAIN_CAPTCHA_SUCCESS = 8;
      public static final int REGISTER_FAIL = 21;
      public static final int REGISTER_SUCCESS = 20;
      private RelativeLayout relativeLayout_back;
      private RelativeLayout relativeLayout_regist_protocol;
      private ImageView imageView_back;
      private Button button_verification_code;
      /**
       * Seconds left in the countdown. Ticks count it down from 59 to 0, and it is put back to 60
       * when the countdown ends.
       */
      private int second = 60;
      private EditText editText_phone,editText_confirm_pass,editText_verification_code,editText_pass;
      private Button button_confirm;
      private Timer timer;
      private TimerTask timerTask;
      /**
       * True when no countdown is running, so a tap on the code button may request a new code. The
       * first handled tick sets it false and the end of the countdown sets it true again.
       */
      boolean flag = true;
      /**
       * Error text from the captcha or register response. The network callback writes it just
       * before sending the fail message, so the handler can show it.
       */
      private String obtain_fail;
      private String register_fail;
      private static final String TAG ="---------->TAG";
      private SharePrefUtil sp = new SharePrefUtil();

      @Override
      protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, since Android rejects window features added
        // after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.pelvolix.kuaisongbaomerchant.R.layout.activity_register);
          // Any failure while wiring views is printed, reported to both analytics agents and
          // swallowed, so the screen stays open with whatever listeners were attached before the
          // failure.
          try {
              initView();
          } catch (Exception e) {
              e.printStackTrace();
              MobclickAgent.reportError(getApplicationContext(), e);
              TestinAgent.uploadException(this, e.toString(), e);
          }
      }
    public void initView(){
        button_verification_code = (Button)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_verification_code);
        button_confirm = (Button)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_confirm);
        relativeLayout_back =(RelativeLayout)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_back);
        relativeLayout_regist_protocol =(RelativeLayout)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_regist_protocol);
        imageView_back = (ImageView)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_back);
        editText_phone = (EditText)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_phone);
        editText_confirm_pass = (EditText)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_confirm_pass);
        editText_verification_code = (EditText)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_verification_code);
        editText_pass = (EditText)findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_pass);
        // The watcher reacts only to the phone field.
        editText_phone.addTextChangedListener(textWatcher);
        button_verification_code.setOnClickListener(this);
        button_confirm.setOnClickListener(this);
        relativeLayout_back.setOnClickListener(this);
        relativeLayout_regist_protocol.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_back:
                // Back starts the login screen and finishes this one, so registration is not left
                // on the back stack.
                Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
                startActivity(intent);
                this.finish();
                break;
            case com.pelvolix.kuaisongbaomerchant.R.id.button_confirm:
                // Both password fields must match exactly, so the confirmation value that is sent
                // equals the first one. Nothing else, such as an empty phone or code, is checked
                // here.
                if(editText_pass.getText().toString().equals(editText_confirm_pass.getText().toString())){
                    uploadResult("http://api.merchant-backend.example/mobile/sp/add_user",editText_phone.getText().toString(),editText_confirm_pass.getText().toString(),editText_verification_code.getText().toString());
                }else{
                    Toast.makeText(RegisterActivity.this, "密码输入的不一致,请重输", Toast.LENGTH_SHORT).show();
                }
            break;
        case com.pelvolix.kuaisongbaomerchant.R.id.button_verification_code:
            // Only an empty phone number is rejected. Its length is not checked before the
            // request.
            if(editText_phone.getText().toString().equals("")){
                Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            }else{
               // While a countdown runs, flag is false and the tap does nothing.
               if(flag){
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message m = new Message();
                            m.what = 0x00;
                            handler.sendMessage(m);
                        }
                    };
                    timer = new Timer();
                    // Zero delay makes the first tick immediate, so the button shows 验证码(59) right
                    // away and then one less each second.
                    timer.schedule(timerTask, 0, 1000);
                   uploadResult("http://api.merchant-backend.example/mobile/code/captcha",editText_phone.getText().toString());
                }
            }
            break;
        case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_regist_protocol:
            Intent intent2 = new Intent(RegisterActivity.this,RegistrationProtocolActivity.class);
            startActivity(intent2);
            break;
        }

    }
     /**
      * Timer ticks come from the Timer's own thread and are handled here, on the Looper that was
      * current when the activity was built, so the button can be updated.
      */
     Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch(msg.what){
                case 0x00:
                    // Worked example: starting at 60, ticks 1 to 60 bring second down to 0 and
                    // show 验证码(0). Tick 61, about 60 seconds after the tap, reaches this branch,
                    // stops the timer, re-enables the button and resets second to 60 for the next
                    // request.
                    if(second == 0){
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if (timerTask != null) {
                            timerTask = null;
                        }
                        flag = true;
                        button_verification_code.setText("重新获得");
                        button_verification_code.setTextColor(getResources().getColor(com.pelvolix.kuaisongbaomerchant.R.color.white));
                        button_verification_code.setBackgroundResource(R.drawable.nsdk_drawable_rg_hud_turn_left_side_main);
                        second = 60;
                    }else{
                        flag = false;
                        second--;
                        button_verification_code.setText("验证码("+second+")");
                        button_verification_code.setBackgroundResource(R.drawable.nsdk_drawable_rg_hud_turn_left_side_ic);
                        button_verification_code.setTextColor(getResources().getColor(com.pelvolix.kuaisongbaomerchant.R.color.white));
                    }
                    break;
                case OBTAIN_CAPTCHA_SUCCESS:
                    // Nothing is shown on success, because the countdown is already running.
                    break;
                case OBTAIN_CAPTCHA_FAIL:
                    Toast.makeText(RegisterActivity.this, "获取验证码失败,"+obtain_fail, Toast.LENGTH_SHORT).show();
                    break;
                case REGISTER_SUCCESS:
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    // After registration the user goes to NoInfoActivity and this screen is
                    // finished.
                    Intent intent = new Intent(RegisterActivity.this,NoInfoActivity.class);
                    RegisterActivity.this.startActivity(intent);
                    RegisterActivity.this.finish();
                    break;
                case REGISTER_FAIL:
                    Toast.makeText(RegisterActivity.this, "注册失败,"+register_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        };
    };
    private TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

            String phone = editText_phone.getText().toString();
            int len = phone.length();
            // Exactly 11 characters switches the button to its active background. No other length
            // changes it back.
            if(len == 11){
                button_verification_code.setBackgroundResource(R.drawable.nsdk_drawable_rg_hud_turn_left_side_main);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };
    /**
     * 请求发送验证码
     * @param url
     * @param phone
     */
    public void uploadResult(String url,String phone) {
        RequestParams params = new RequestParams();
        // The phone goes in the query string of the POST, not the body.
        params.addQueryStringParameter("phone", phone);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i(TAG, responseInfo.result);
                        try {
                            String result = responseInfo.result;
                            JSONObject jsonObject = new JSONObject(result);
                            // getBoolean throws if success is missing or not boolean. That case,
                            // like any malformed JSON, lands in the catch, which only prints, so
                            // the user sees no message and the countdown continues.
                            boolean success = jsonObject.getBoolean("success");

                              if(success){
                                  Message message = new Message();
                                  message.what = OBTAIN_CAPTCHA_SUCCESS;
                                  handler.sendMessage(message);
                              }else{
                                  // Set before sending, so handleMessage reads the current error.
                                  // If errors is absent, the exception skips the fail message.
                                  obtain_fail = jsonObject.getString("errors");
                                  Message message = new Message();
                                  message.what = OBTAIN_CAPTCHA_FAIL;
                                  handler.sendMessage(message);
                              }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A network or HTTP failure shows a toast directly, and the countdown
                        // keeps running.
                        Toast.makeText(RegisterActivity.this, "服务器连接失败!!",Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * 提交注册信息
     * @param url
     * @param phone
     * @param passwd
     * @param code
     */
    public void uploadResult(String url,String phone,String passwd,String code) {
        RequestParams params = new RequestParams();
        // All three values go in the query string.
        params.addQueryStringParameter("phone", phone);
        params.addQueryStringParameter("passwd", passwd);
        params.addQueryStringParameter("code", code);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i(TAG, responseInfo.result);
                        try {
                            String result = responseInfo.result;
                            JSONObject jsonObject = new JSONObject(result);

                            boolean success = jsonObject.getBoolean("success");
                            if(success){
                                // On success the response's obj is copied field by field into
                                // shared preferences. optString stores an empty string for a
                                // missing field, and x and y are saved under sp_x and sp_y.
                                JSONObject obj = jsonObject.getJSONObject("obj");
                                sp.saveString(RegisterActivity.this,"sp_id",obj.optString("sp_id"));
                                sp.saveString(RegisterActivity.this,"shipper_name",obj.optString("sp_name"));
                                sp.saveString(RegisterActivity.this,"city",obj.optString("city"));
                                sp.saveString(RegisterActivity.this,"district",obj.optString("district"));
                                sp.saveString(RegisterActivity.this,"user_phone",obj.optString("user_phone"));
                                sp.saveString(RegisterActivity.this,"sp_x",obj.optString("x"));
                                sp.saveString(RegisterActivity.this,"sp_y",obj.optString("y"));
                                // The success message is sent only after every value is saved, so
                                // the next screen can read them.
                                Message message = new Message();
                                message.what = REGISTER_SUCCESS;
                                handler.sendMessage(message);
                            }else{
                                // A missing errors field throws here, and then no fail toast
                                // appears.
                                register_fail= jsonObject.getString("errors");
                                Message message = new Message();
                                message.what =REGISTER_FAIL;
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A connection failure leaves the form as filled, so the user can retry.
                        Toast.makeText(RegisterActivity.this, "服务器连接失败!!",Toast.LENGTH_SHORT).show();
                    }
                });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Session tracking for analytics; each onResume call pairs with the onPause call below.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from reaching the handler once the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
