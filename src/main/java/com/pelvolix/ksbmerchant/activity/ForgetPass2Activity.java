/*
 * Second step of password recovery: takes the phone and verification code handed over by
 * ForgetPass1Activity, asks for the new password twice, and sends all three to the server. The
 * click handler checks that both password fields match before calling findResult. The xUtils
 * callback parses the JSON reply and sends FIND_SUCCESS or FIND_FAIL to the main-thread handler.
 * On success the handler closes this screen; on failure it shows the server's error text saved in
 * find_fail.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPass2Activity extends Activity implements View.OnClickListener {

    private static final String TAG = "---------->TAG";
    private ImageView imageView_back;
    private EditText editText_new_pass;
    private EditText editText_again_new_pass;
    private Button button_confirm;

    /**
     * Copied from the launching intent's extras in onCreate and sent unchanged with the new
     * password.
     */
    private String phone;
    private String code;
    /**
     * Server error text from the last failed reset, set before FIND_FAIL is sent so the handler
     * can show it.
     */
    private String find_fail;

    //找回密码
    public static final int FIND_SUCCESS = 10;
    /**
     * Handler message codes for the reset result.
     */
    public static final int FIND_FAIL = 11;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nsdk_layout_rg_hud_view);

        // Expects the extras bundle that ForgetPass1Activity puts on the intent; this read happens
        // before, and outside, the try around initView.
        Bundle bundle = getIntent().getExtras();
        phone = bundle.getString("phone");
        code = bundle.getString("code");

        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
            TestinAgent.uploadException(this, e.toString(), e);
        }
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void initView() {
        imageView_back = (ImageView) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.imageView_back);
        editText_new_pass = (EditText) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_new_pass);
        editText_again_new_pass = (EditText) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.editText_again_new_pass);
        button_confirm = (Button) findViewById(com.pelvolix.kuaisongbaomerchant.R.id.button_confirm);
        button_confirm.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.pelvolix.kuaisongbaomerchant.R.id.imageView_back:
                finish();
                break;
            case com.pelvolix.kuaisongbaomerchant.R.id.button_confirm:
                // Only equality is checked, so any matching pair, including two empty fields, goes
                // on to the request.
                if (!editText_new_pass.getText().toString().equals(editText_again_new_pass.getText().toString())) {
                    Toast.makeText(this, "新密码输入的不一致,请重输", Toast.LENGTH_SHORT).show();
                } else {
                    // The second field is sent; once the check passes it equals the first.
                    findResult("http://api.merchant.example/mobile/sp/retrieve_passwd", phone, code, editText_again_new_pass.getText().toString());
                }
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FIND_SUCCESS:
                    Toast.makeText(ForgetPass2Activity.this, "重新设置成功", Toast.LENGTH_SHORT).show();
                    // Closing this screen returns to ForgetPass1Activity, which did not finish
                    // when it started this one and so is still on the back stack.
                    finish();
                    break;
                case FIND_FAIL:
                    Toast.makeText(ForgetPass2Activity.this, "找回密码失败," + find_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Sends phone, code and newpasswd as query-string parameters of a POST and turns the JSON
     * reply into a handler message. The reply must hold a boolean success and, when that is false,
     * a string errors.
     */
    public void findResult(String url, String phone, String code, String newpasswd) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("phone", phone);
        params.addQueryStringParameter("code", code);
        params.addQueryStringParameter("newpasswd", newpasswd);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "找回密码结果:" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    boolean isSuccess = jsonObject.getBoolean("success");
                    if (isSuccess) {
                        Message message = new Message();
                        message.what = FIND_SUCCESS;
                        handler.sendMessage(message);
                    } else {
                        find_fail = jsonObject.getString("errors");

                        Message message = new Message();
                        message.what = FIND_FAIL;
                        handler.sendMessage(message);
                    }


                } catch (JSONException e) {
                    // Malformed or incomplete replies are only printed, so the user sees neither
                    // toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Connection and HTTP failures are shown here directly instead of going through
                // the handler.
                Toast.makeText(ForgetPass2Activity.this, "无法连接服务器!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
