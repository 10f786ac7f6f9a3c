/*
 * Shows the privacy policy page in a web view, optionally with an Agree action. The page link
 * comes from the marketing data, and getIntent builds a launch intent that carries whether Agree
 * appears. Agree closes the screen with RESULT_OK; this class sets no result on any other way out.
 */
package com.zentetor.consumer.fx.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.managers.FlirMarketingManager;
import com.zentetor.consumer.fx.utils.Toaster;

/**
 * The privacy policy page; when asked to, with an Agree action that closes it with RESULT_OK.
 */
public class PrivacyPolicyActivity extends BaseConnectivityActivity {

    private static final String EXTRA_SHOW_AGREE = "showAgreeExtra";

    /**
     * This static overload takes a Context and a flag, so it does not replace the activity's own
     * getIntent().
     */
    public static Intent getIntent(Context context, boolean showAgree) {
        return new Intent(context, PrivacyPolicyActivity.class).putExtra(EXTRA_SHOW_AGREE, showAgree);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        getActionBar().setTitle(R.string.privacy_policy);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // If the marketing data is not ready, only a toast shows and the web view stays empty;
        // nothing here retries the load.
        if (FlirMarketingManager.getInstance().isInitialized()) {
            ((WebView) findViewById(R.id.privacy_policy_web_view))
                    .loadUrl(FlirMarketingManager.getInstance().getMarketingInfo().getPrivacyPolicyLink());
        } else {
            Toaster.show(R.string.marketing_data_unavailable);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without the extra the flag reads false, and no Agree item is added.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_AGREE, false)) {
            menu.add(Menu.NONE, R.id.action_agree, Menu.NONE, R.string.agree).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_agree) {
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
