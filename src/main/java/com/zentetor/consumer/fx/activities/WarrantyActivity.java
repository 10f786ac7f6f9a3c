/*
 * Collects warranty registration details in a form that is prefilled from SecurePreferences, with
 * the country and phone prefix defaulting to the device locale or set by a country picker. The
 * register button is enabled only while all six mandatory fields are non-empty, and a text watcher
 * on each rechecks this. Pressing it writes every field and the phone prefix back to
 * SecurePreferences and finishes the activity; no request is sent from this class. The birth date
 * is optional and is filled through a date picker dialog.
 */
package com.zentetor.consumer.fx.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.FlirDateUtils;
import com.zentetor.consumer.fx.utils.SecurePreferences;
import com.zentetor.consumer.fx.views.PrefixedEditText;

import java.util.ArrayList;
import java.util.Calendar;

public class WarrantyActivity extends BaseConnectivityActivity {
    protected static final String LOG_TAG = "WarrantyActivity";

    /**
     * Shared instance; every key written here starts with "warranty" and the same keys are read
     * back in initUi.
     */
    private SecurePreferences mSecurePreferences = SecurePreferences.getInstance();

    private EditText mFirstName;
    private EditText mLastName;
    private View mCountryContainer;
    private TextView mCountry;
    private EditText mZipCode;
    private EditText mStreet;
    private PrefixedEditText mMobile;
    private EditText mBirthDate;
    private ImageButton mRegister;
    private TextView mRegisterText;

    /**
     * Holds six views; the birth date is left out, so it never blocks registration.
     */
    private ArrayList<TextView> mMandatoryViews = new ArrayList<TextView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty);

        getActionBar().setIcon(R.drawable.action_bar_flir_logo);

        getActionBar().setTitle(getString(R.string.register_for_warrenty_caps));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        initUi();
    }

    private void initUi() {
        mFirstName = (EditText) findViewById(R.id.warranty_first_name);
        mLastName = (EditText) findViewById(R.id.warranty_last_name);
        mCountry = (TextView) findViewById(R.id.warranty_country);
        mCountryContainer = findViewById(R.id.warranty_country_container);
        // A locale-based default that the stored "warrantyCountry" overrides below.
        String currentCountry = getResources().getConfiguration().locale.getDisplayCountry();

        mCountry.setText(currentCountry);

        mZipCode = (EditText) findViewById(R.id.warranty_zip_code);
        mStreet = (EditText) findViewById(R.id.warranty_street);
        mMobile = (PrefixedEditText) findViewById(R.id.warranty_mobile);

        // Each entry is split on commas and its first part is used as the dialling prefix. The
        // match is a substring test on the whole entry, and a later match overwrites an earlier
        // one. For example, an entry "44,GB" with locale country "GB" gives "+44 ".
        String[] codes = getResources().getStringArray(R.array.country_codes);
        for (String code : codes) {
            String country = code.split(",")[0];
            if( code.contains(getResources().getConfiguration().locale.getCountry())){
                mMobile.setPrefix("+"+country+" ");
            }
        }

        mBirthDate = (EditText) findViewById(R.id.warranty_birth_date);
        mRegister = (ImageButton) findViewById(R.id.warranty_register_button);
        mRegisterText = (TextView) findViewById(R.id.warranty_register_text);

        // Runs after the locale defaults are set, so any stored value takes precedence over them.
        loadInfoFromSecurePreferences(mFirstName, "warrantyFirstName");
        loadInfoFromSecurePreferences(mLastName, "warrantyLastName");
        loadInfoFromSecurePreferences(mCountry, "warrantyCountry");
        loadInfoFromSecurePreferences(mZipCode, "warrantyZipCode");
        loadInfoFromSecurePreferences(mStreet, "warrantyStreet");
        loadInfoFromSecurePreferences(mMobile, "warrantyMobile");
        loadInfoFromSecurePreferences(mBirthDate, "warrantyBirthDate");

        // A stored prefix replaces the locale-derived one, keeping the prefix chosen at the last
        // registration.
        if (mSecurePreferences.containsKey("warrantyMobilePrefix")) {
            mMobile.setPrefix(mSecurePreferences.getString("warrantyMobilePrefix"));
        }

        mCountryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WarrantyActivity.this, CountryPickerActivity.class);
                // onActivityResult checks only the result code, not this request code 0.
                startActivityForResult(intent, 0);
            }
        });

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No further validation happens here; the enabled state set by
                // updateWarrantyButtonState is the only gate.
                saveDetailsOnDevice();
                finish();
            }
        });

        mBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on today's date; Calendar and DatePicker both use zero-based
                // months, so the values pass straight through.
                Calendar dateTime = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(WarrantyActivity.this, DatePickerDialog.THEME_HOLO_DARK, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Starts from the current time and overwrites only the year, month and day
                        // fields.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mBirthDate.setText(FlirDateUtils.toLongDateString(cal));
                    }
                }, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));

                // The dialog is its own click listener, so the relabelled positive button still
                // delivers the chosen date to onDateSet.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.done), dialog);
                dialog.show();
            }
        });

        // Watchers are added only after the stored values are loaded, so loading does not trigger
        // them; the explicit call then sets the initial button state.
        initMandatoryViews();
        updateWarrantyButtonState();
    }

    private void initMandatoryViews() {
        mMandatoryViews.add(mFirstName);
        mMandatoryViews.add(mLastName);
        mMandatoryViews.add(mZipCode);
        mMandatoryViews.add(mStreet);
        mMandatoryViews.add(mMobile);
        mMandatoryViews.add(mCountry);

        for (TextView tv : mMandatoryViews) {
            tv.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateWarrantyButtonState();
                }
            });
        }
    }

    /**
     * Any single empty mandatory field disables the button. For example, all fields filled except
     * the zip code gives alpha 0.1 and a disabled button. Whitespace counts as text, so a field
     * holding only a space passes.
     */
    private void updateWarrantyButtonState() {
        boolean anyEmptyViews = false;
        for (TextView tv : mMandatoryViews) {
            if (tv.getText().toString().isEmpty()) {
                anyEmptyViews = true;
                break;
            }
        }

        mRegisterText.setAlpha(anyEmptyViews ? 0.1f : 1);
        mRegister.setEnabled(!anyEmptyViews);
    }

    private void loadInfoFromSecurePreferences(TextView aTextView, String aKey) {
        if (mSecurePreferences.containsKey(aKey)) {
            aTextView.setText(mSecurePreferences.getString(aKey));
        }
    }

    private void saveDetailsOnDevice() {
        saveInfoToSecurePreferences(mFirstName.getText().toString(), "warrantyFirstName");
        saveInfoToSecurePreferences(mLastName.getText().toString(), "warrantyLastName");
        saveInfoToSecurePreferences(mCountry.getText().toString(), "warrantyCountry");
        saveInfoToSecurePreferences(mZipCode.getText().toString(), "warrantyZipCode");
        saveInfoToSecurePreferences(mStreet.getText().toString(), "warrantyStreet");
        saveInfoToSecurePreferences(mMobile.getText().toString(), "warrantyMobile");
        // Saved under its own key so the next visit restores it over the locale default.
        saveInfoToSecurePreferences(mMobile.getPrefix(), "warrantyMobilePrefix");
        saveInfoToSecurePreferences(mBirthDate.getText().toString(), "warrantyBirthDate");
    }

    private void saveInfoToSecurePreferences(String aValue, String aKey) {
        mSecurePreferences.setString(aKey, aValue);
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);

        // A cancelled picker leaves the fields unchanged. On RESULT_OK the intent is read without
        // a null check, and setting the country fires its watcher, which updates the button state.
        if (aResultCode == RESULT_OK) {
            String country = aData.getStringExtra("countryNameExtra");
            mCountry.setText(country);
            mMobile.setPrefix("+"+aData.getStringExtra("countryPrefixExtra")+" ");
            findViewById(R.id.warranty_country_container).requestFocus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        switch (aItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(aItem);
        }
    }
}
