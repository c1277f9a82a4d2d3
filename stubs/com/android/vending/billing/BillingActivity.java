// Stand-in for the app store's purchase screen: every purchase flow ends cancelled, unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

public class BillingActivity extends Activity {

    public static final String EXTRA_SKU = "sku";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
