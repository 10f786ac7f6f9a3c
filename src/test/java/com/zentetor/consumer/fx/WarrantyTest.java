/*
 * Follows warranty registration from the end of camera setup. The summary's button starts the
 * warranty screen, and its country field starts a picker whose second row is chosen; the picker's
 * result is then fed back by hand. The form is filled field by field: the register button must
 * stay disabled until the street is filled. Submitting must finish the screen and store the
 * country's display name, its dialling prefix and the street in SecurePreferences.
 */
package com.zentetor.consumer.fx;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetor.consumer.fx.activities.CountryPickerActivity;
import com.zentetor.consumer.fx.activities.WarrantyActivity;
import com.zentetor.consumer.fx.fragments.CameraSetup.CameraSetupSummaryFragment;
import com.zentetor.consumer.fx.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WarrantyTest {

    @Test
    public void theEndOfSetupOpensTheWarrantyWhoseDetailsWithAPickedCountryAreKept() {
        // The app's servers are the stand-ins from its first run on.
        StandIns.cloud();
        // The end of a camera's setup offers it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The summary is hosted in a plain FragmentActivity with the two arguments it reads;
        // commitNow adds it at once, so its button exists before the click.
        CameraSetupSummaryFragment summary = new CameraSetupSummaryFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("wasCameraFound", true);
        arguments.putBoolean("Owner", true);
        summary.setArguments(arguments);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, summary).commitNow();
        host.findViewById(R.id.register_for_warranty_button).performClick();
        // Robolectric records a started activity instead of starting it, so the intent the click
        // recorded is built into the warranty screen here.
        WarrantyActivity warranty = Robolectric.buildActivity(WarrantyActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        warranty.findViewById(R.id.warranty_country_container).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(warranty).getNextStartedActivityForResult();
        // The picker is built from the intent the country field's request recorded, and that same
        // request is answered below.
        CountryPickerActivity picker = Robolectric.buildActivity(CountryPickerActivity.class, pick.intent).setup().get();
        // The second of the country codes: "43,AT".
        ListView countries = (ListView) picker.findViewById(R.id.country_list);
        // Position and id are both 1, the second row, clicked with the row view the adapter makes
        // for it.
        countries.performItemClick(countries.getAdapter().getView(1, null, countries), 1, 1);
        // The picker's result code and intent go to the warranty screen as the reply to the
        // recorded request, as onActivityResult would deliver them.
        shadowOf(warranty).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The expected name comes from the JVM's display name for AT, so the check holds whatever
        // the default locale is.
        String austria = new Locale("", "AT").getDisplayCountry();
        assertEquals(austria, ((TextView) warranty.findViewById(R.id.warranty_country)).getText().toString());

        ((EditText) warranty.findViewById(R.id.warranty_first_name)).setText("Ada");
        ((EditText) warranty.findViewById(R.id.warranty_last_name)).setText("Byron");
        ((EditText) warranty.findViewById(R.id.warranty_zip_code)).setText("1010");
        ((EditText) warranty.findViewById(R.id.warranty_mobile)).setText("5551234");
        // Every field but the street is filled here, so this shows that the street alone still
        // keeps the button disabled.
        assertFalse(warranty.findViewById(R.id.warranty_register_button).isEnabled());
        ((EditText) warranty.findViewById(R.id.warranty_street)).setText("Ring 1");
        assertTrue(warranty.findViewById(R.id.warranty_register_button).isEnabled());

        warranty.findViewById(R.id.warranty_register_button).performClick();
        assertTrue(warranty.isFinishing());
        // The prefix "+43 " follows from the picked row's code 43, with a trailing space.
        assertEquals(austria, SecurePreferences.getInstance().getString("warrantyCountry"));
        assertEquals("+43 ", SecurePreferences.getInstance().getString("warrantyMobilePrefix"));
        assertEquals("Ring 1", SecurePreferences.getInstance().getString("warrantyStreet"));
    }
}
