/*
 * Stand-in for Ping++'s payment screen (billing, not served). It pays nothing: whatever charge it
 * is given, it answers RESULT_OK with pay_result "fail" and an error_msg that says so.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PingppLog.DEBUG) {
            Log.d("PingppLog", "charge: " + getIntent().getStringExtra(EXTRA_CHARGE));
        }
        Intent result = new Intent();
        // Never success, cancel or invalid, which Ping++ can answer.
        result.putExtra("pay_result", "fail");
        result.putExtra("error_msg", "未付款(支付服务替身,不扣款)");
        result.putExtra("extra_msg", "");
        setResult(RESULT_OK, result);
        finish();
    }
}
