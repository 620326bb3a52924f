/*
 * Screen for changing an account's password. initView wires the back and submit buttons, and
 * submit calls changePassword. changePassword checks the inputs on the UI thread, then posts a
 * form to the ChangePass endpoint on a new thread. The worker thread reports results through
 * handler, which was created on the main thread, so every toast runs there. On success it clears
 * the stored "password" preference, opens SettingActivity and finishes.
 */
package com.misarex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.misarex.http.AjaxStatus;
import com.misarex.http.NewHttpClient;
import com.misarex.http.model.BusinessResponse;
import com.misarex.util.SharedPrefsUtil;
import com.misarex.util.VerifyUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页面
 */
public class EditPasswordActivity extends Activity implements View.OnClickListener, BusinessResponse {
    ImageView backIcon;
    EditText phoneET, passwordET, validateCodeEdit, password_confirmET;
    Button getCodeBtn, submitBtn;
    String phone, password, validateCode, password_confirm;
    /**
     * Set to true when the account contains "@"; an email account skips the mobile-number check.
     */
    boolean isEmail = false;

    /**
     * Created in onCreate on the main thread, so runnables the worker thread posts to it run on
     * the UI thread.
     */
    Handler handler;

    /**
     * Posted through handler when the request fails or the answer is not one the screen knows.
     */
    Runnable showError = new Runnable() {
        public void run() {
            Toast.makeText(EditPasswordActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        handler = new Handler();
        setContentView(R.layout.activity_edit_password);

        initView();
    }

    private void initView() {
        backIcon = (ImageView) findViewById(R.id.left_btn);
        backIcon.setOnClickListener(this);
        phoneET = (EditText) findViewById(R.id.account);
        passwordET = (EditText) findViewById(R.id.password);
        password_confirmET = (EditText) findViewById(R.id.password_confirm);
        validateCodeEdit = (EditText) findViewById(R.id.validate_code_edit);
        getCodeBtn = (Button) findViewById(R.id.validate_code_btn);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        getCodeBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.submit_btn:
                changePassword();
                break;
            default:
                break;
        }
    }

    /**
     * Holds the endpoint address once changePassword has run; the request itself uses the same
     * address written out directly.
     */
    public String questCode = "";

    private void changePassword() {
        questCode = "https://api.service.example/api/user/ChangePass";
        phone = phoneET.getText().toString().trim();
        password = passwordET.getText().toString().trim();
        password_confirm = password_confirmET.getText().toString().trim();

        // An account with "@" is treated as an email; anything else must pass
        // VerifyUtils.isMobileNO, or a wrong-phone toast is shown and nothing is sent.
        if (phone.contains("@")) {
            isEmail = true;
        } else if (!VerifyUtils.isMobileNO(phone)) {
            Toast.makeText(this, getResources().getString(R.string.wrong_phone), Toast.LENGTH_LONG).show();
            return;
        }

        // The account, the current password and the second field are each checked in turn; the
        // first empty one shows a toast and stops.
        if (phone == null || phone.length() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.qin_input_account), Toast.LENGTH_SHORT).show();
            return;
        } else if (password == null || password.length() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.qin_input_password), Toast.LENGTH_SHORT).show();
            return;
        } else if (password_confirm == null || password_confirm.length() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.qin_input_password), Toast.LENGTH_SHORT).show();
            return;
        }

        // The two fields are the current and the new password, so they must differ. Example: "abc"
        // and "abc" stop here; "old1" and "new2" go on to the request.
        if (password.equals(password_confirm)) {
            Toast.makeText(this, getResources().getString(R.string.two_password_is_same), Toast.LENGTH_LONG).show();
            return;
        }

        // The network call runs on its own thread, off the main thread; the field values are read
        // again from the EditTexts there.
        new Thread() {
            @Override
            public void run() {
                HttpPost httpPost;
                List<NameValuePair> params;
                try {
                    httpPost = new HttpPost("https://api.service.example/api/user/ChangePass");
                    params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("username", phoneET.getText().toString().trim()));
                    params.add(new BasicNameValuePair("password", passwordET.getText().toString().trim()));
                    // The second field is sent as "newpassword" and the first as "password".
                    params.add(new BasicNameValuePair("newpassword", password_confirmET.getText().toString().trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // This anonymous Thread has no target Runnable, so super.run() returns without
                    // doing anything.
                    super.run();
                    return;
                }
                try {
                    // Parameters are sent form-url-encoded in UTF-8.
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse httpResponse;
                    httpResponse = NewHttpClient.getNewHttpClient().execute(httpPost);
                    // Non-200 responses, bodies without "desc" and exceptions from the request show
                    // the error message.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String result = EntityUtils.toString(httpResponse.getEntity());
                        Log.i("0108", "edit_password_result:" + result);
                        // The result is judged by substring only: a body containing "desc" and
                        // "Success" counts as success, and one containing "desc" without "Success"
                        // shows the wrong-account toast.
                        if (result != null && result.contains("desc")) {
                            if (!result.contains("Success")) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(EditPasswordActivity.this, getResources().getString(R.string.wrong_account_or_password), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(EditPasswordActivity.this, getResources().getString(R.string.reset_success), Toast.LENGTH_SHORT).show();
                                    }
                                });

                                // On success, no copy of the password is kept (null removes one
                                // that an older version stored) before moving to SettingActivity.
                                SharedPrefsUtil.putString(EditPasswordActivity.this, "password", null);

                                Intent intent = new Intent();
                                intent.setClass(EditPasswordActivity.this, SettingActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            handler.post(showError);
                        }
                    } else {
                        handler.post(showError);
                    }
                } catch (Exception e) {
                    handler.post(showError);
                }
                // As in the catch branch above, super.run() does nothing here; the thread ends
                // after this.
                super.run();
            }
        }.start();
    }

}
