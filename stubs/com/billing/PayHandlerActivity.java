package com.billing;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the billing service's activity that receives WeChat's pay answer: it hands the
 * answer to the waiting order and closes.
 */
public class PayHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Billing.handleAnswer(getIntent());
        finish();
    }
}
