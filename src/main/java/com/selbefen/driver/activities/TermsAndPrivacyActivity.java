/*
 * Shows the terms of use in a ViewPager with a title strip, backed by an adapter built around a
 * single TermsFragment; StartNew opens the screen from any Context.
 */
package com.selbefen.driver.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.selbefen.driver.R;
import com.selbefen.driver.adapters.TermsAndPrivacyAdapter;
import com.selbefen.driver.fragments.TermsFragment;

public class TermsAndPrivacyActivity extends BaseActivity {

    private TermsAndPrivacyAdapter termsAndPrivacyAdapter;
    private ViewPager act_terms_and_conditions_pager;
    private PagerTitleStrip act_terms_and_conditions_pager_title_strip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setNavigationDrawerDisabled();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_terms_and_privacy);
        setCustomActionBarTitle("Terms of Use");

        act_terms_and_conditions_pager = (ViewPager)findViewById(R.id.act_terms_and_conditions_pager);
        act_terms_and_conditions_pager_title_strip = (PagerTitleStrip)findViewById(R.id.act_terms_and_conditions_pager_title_strip);
        // Title strip text is set in scaled pixels, so it follows the user's font size setting.
        act_terms_and_conditions_pager_title_strip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        TermsFragment termsFragment = new TermsFragment();

        // The adapter receives this activity and the one fragment instance created just above.
        termsAndPrivacyAdapter = new TermsAndPrivacyAdapter(this, termsFragment);
        act_terms_and_conditions_pager.setAdapter(termsAndPrivacyAdapter);
    }

    /**
     * Starts the screen with a plain explicit intent that carries no extras.
     */
    public static void StartNew(Context context){
        Intent intent = new Intent(context, TermsAndPrivacyActivity.class);
        context.startActivity(intent);
    }
}
