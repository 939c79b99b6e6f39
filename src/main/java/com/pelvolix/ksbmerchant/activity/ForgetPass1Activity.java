/*
 * Collects a phone number, asks the server to send a verification code to it, and runs a 60-second
 * countdown on the send button while the code is pending. Clicking the send button starts a Timer
 * whose task posts message 0 to the handler every second. The handler runs on the main thread; it
 * decrements the shared second counter, relabels the button, and sets flag back to true when the
 * count reaches zero so sending is allowed again. The code request is an xUtils POST whose JSON
 * reply becomes a handler message, and on failure the server's error text is first stored in
 * obtain_fail. The confirm button passes the phone and the typed code on to ForgetPass2Activity.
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
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPass1Activity extends Activity implements View.OnClickListener {

    private static final String TAG = "---------->TAG";
    private ImageView imageView_back;
    private EditText editText_phone;
    private EditText editText_verification_code;
    private Button button_verification_code;
    private Button button_confirm;
    private RelativeLayout relativeLayout_back;
    /**
     * Server error text from the last failed code request; the request callback writes it before
     * sending OBTAIN_CAPTCHA_FAIL, and the handler reads it when it builds the toast.
     */
    private String obtain_fail;

    /**
     * The running countdown timer and its task; the handler cancels and nulls them when the count
     * reaches zero, and the next allowed click creates new ones.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * True when a new code may be requested; the handler sets it false on every countdown tick and
     * back to true when the countdown ends, so taps during a countdown do nothing.
     */
    boolean flag = true;
    /**
     * Seconds left in the countdown, starting at 60: the first tick shows 59, the sixtieth shows
     * 0, and the sixty-first stops the timer and resets this to 60.
     */
    private int second = 60;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nsdk_layout_rg_hud_dialog);
        // Setup errors are caught so the screen still opens; each one is printed and reported to
        // both analytics services.
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
            TestinAgent.uploadException(this, e.toString(), e);
        }
    }

    public void initView() {
        imageView_back = (ImageView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_back);
        editText_phone = (EditText) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_phone);
        editText_verification_code = (EditText) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_verification_code);
        button_verification_code = (Button) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_verification_code);
        button_confirm = (Button) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_confirm);

        relativeLayout_back = (RelativeLayout) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_back);

        // The phone field is watched only to change the send button's background.
        editText_phone.addTextChangedListener(textWatcher);

        button_verification_code.setOnClickListener(this);
        button_confirm.setOnClickListener(this);
        relativeLayout_back.setOnClickListener(this);

    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String strPhone = editText_phone.getText().toString();
            // Eleven characters is the length treated as a full phone number; at any other length
            // this watcher leaves the background as it is.
            if (strPhone.length() == 11) {
                button_verification_code.setBackgroundResource(R.drawable.nsdk_drawable_rg_hud_turn_left_side_main);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.pelvolix.kuaisongbaomerchant.R.id.relativeLayout_back:
                finish();
                break;
            case com.pelvolix.kuaisongbaomerchant.R.id.button_verification_code:
                // Only an empty field is rejected; a non-empty number of any length is sent.
                if ("".equals(editText_phone.getText().toString())) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // While a countdown runs, flag is false, so repeated taps neither start
                    // another timer nor send another request.
                    if (flag) {
                        // The task runs on the Timer's background thread, so it only posts message
                        // 0 and leaves every view change to the handler on the main thread.
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 0;

                                handler.sendMessage(msg);
                            }
                        };
                        timer = new Timer();
                        // A zero delay makes the first tick immediate, with one more tick each
                        // second after that.
                        timer.schedule(timerTask, 0, 1000);

                        // The request starts right after the countdown, so the button keeps
                        // counting down even if the request later fails.
                        obtainCode("http://api.merchant.example/mobile/code/captcha", editText_phone.getText().toString());// 访问网络，输送手机号，返回结果
                    }
                }
                break;
            case com.pelvolix.kuaisongbaomerchant.R.id.button_confirm:
                // Both fields are passed exactly as typed, under the keys phone and code that
                // ForgetPass2Activity reads from its extras.
                Intent intent = new Intent(ForgetPass1Activity.this, ForgetPass2Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("phone", editText_phone.getText().toString());
                bundle.putString("code", editText_verification_code.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * The only place that changes the countdown button or shows the code-failure toast: message 0
     * comes from the timer task, and OBTAIN_CAPTCHA_FAIL comes from obtainCode's callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //倒计时验证码控件
                    if (second == 0) {
                        // Cancelling stops further ticks; the fields are cleared because the next
                        // click builds a fresh Timer and task.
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
                        button_verification_code.setBackgroundResource(R.drawable.nsdk_drawable_rg_hud_turn_left_side_ic);
                        second = 60;
                    } else {
                        flag = false;
                        second--;
                        button_verification_code.setText("验证码(" + second + ")");
                        button_verification_code.setBackgroundResource(R.drawable.nsdk_drawable_rg_hud_turn_left_side_main);
                        button_verification_code.setTextColor(getResources().getColor(com.pelvolix.kuaisongbaomerchant.R.color.white));
                    }
                    break;
                // obtain_fail is assigned before this message is sent, so the toast carries the
                // server's error text.
                case OBTAIN_CAPTCHA_FAIL:
                    Toast.makeText(ForgetPass1Activity.this, "获取验证码失败," + obtain_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    //获取验证码
    public static final int OBTAIN_CAPTCHA_SUCCESS = 8;
    /**
     * Message codes for the code-request result, kept apart from the countdown's code 0.
     */
    public static final int OBTAIN_CAPTCHA_FAIL = 9;

    /**
     * Posts the phone number to url and reports the reply's success flag to the handler. The reply
     * must be JSON with a boolean success and, when that is false, a string errors. A reply
     * without these throws JSONException, which is only printed, so no message reaches the user.
     */
    public void obtainCode(String url, String phone) {
        RequestParams params = new RequestParams();
        // The phone goes in the query string even though the method is POST.
        params.addQueryStringParameter("phone", phone);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "获得验证码结果:" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    boolean isSuccess = jsonObject.getBoolean("success");
                    if (isSuccess) {
                        Message message = new Message();
                        message.what = OBTAIN_CAPTCHA_SUCCESS;
                        handler.sendMessage(message);

                    } else {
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
            public void onFailure(HttpException error, String msg) {
                // Connection and HTTP failures show a toast directly; the countdown started by the
                // click keeps running.
                Toast.makeText(ForgetPass1Activity.this, "无法连接服务器!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so the task stops posting to this activity's handler once the activity
        // is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }
}
