/*
 * Shows the registration agreement by loading a bundled HTML page from the app's assets into a
 * WebView with JavaScript enabled; a back area closes the screen.
 */
package com.pelvolix.ksbmerchant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.pelvolix.kuaisongbaomerchant.R;

/**
 * 注册协议类
 */
public class RegistrationProtocolActivity extends Activity {
    private WebView web;
    private RelativeLayout relativeLayout_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_registration_protocol);
        initView();
    }

    public void initView(){
        web = (WebView)findViewById(R.id.web);
        //声明WebSettings子类
        WebSettings webSettings = web.getSettings();
//如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl("file:///android_asset/html/sp2.html");
        relativeLayout_back = (RelativeLayout)findViewById(R.id.relativeLayout_back);
        relativeLayout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the register screen, which stays on the back stack because
                // it does not finish when opening this one.
                RegistrationProtocolActivity.this.finish();
            }
        });
    }
}
