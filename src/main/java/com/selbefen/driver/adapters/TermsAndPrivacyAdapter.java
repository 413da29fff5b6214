/*
 * Feeds a pager with a single terms page. Whatever position is asked for, it returns the same
 * TermsFragment the caller passed in and the title "Terms", and the count keeps the pager at one
 * page.
 */
package com.selbefen.driver.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selbefen.driver.activities.BaseActivity;
import com.selbefen.driver.fragments.TermsFragment;

public class TermsAndPrivacyAdapter extends FragmentStatePagerAdapter
{
  private final int NUMBER_OF_FRAGMENTS = 1;
  private TermsFragment termsFragment; 
  
  public TermsAndPrivacyAdapter(BaseActivity baseActivity, TermsFragment termsFragment)
  {
    super(baseActivity.getSupportFragmentManager());
    this.termsFragment = termsFragment;
  }
  
  @Override
  public Fragment getItem(int position)
  {
    return termsFragment;
  }

  @Override
  public int getCount()
  {
    return NUMBER_OF_FRAGMENTS;
  }
  
  @Override
  public CharSequence getPageTitle(int position)
  { 
    return "Terms";
  }
}
