/*
 * Supplies the orders screen's pager with either one page (my orders) or two (my orders, then all
 * orders), depending on which constructor is used. The caller creates both fragments and passes
 * them in. Position 0 maps to the my-orders fragment and any other position to the all-orders
 * fragment.
 */
package com.selbefen.driver.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selbefen.driver.activities.BaseActivity;
import com.selbefen.driver.fragments.AllOrdersFragment;
import com.selbefen.driver.fragments.MyOrdersFragment;

public class OrdersMonitorAdapter extends FragmentStatePagerAdapter
{
  private int numberOfFragments;
  private MyOrdersFragment myOrdersFragment; 
  private AllOrdersFragment allOrdersFragment; 
  
  public OrdersMonitorAdapter(BaseActivity baseActivity, MyOrdersFragment myOrdersFragment)
  {
    super(baseActivity.getSupportFragmentManager());
    this.myOrdersFragment = myOrdersFragment;
    // With this constructor the all-orders fragment stays null, and the count of one keeps the
    // pager from asking for it.
    numberOfFragments = 1;
  }
  
  public OrdersMonitorAdapter(BaseActivity baseActivity, MyOrdersFragment myOrdersFragment, AllOrdersFragment allOrdersFragment)
  {
    super(baseActivity.getSupportFragmentManager());
    this.myOrdersFragment = myOrdersFragment;
    this.allOrdersFragment = allOrdersFragment;
    numberOfFragments = 2;
  }
  
  @Override
  public Fragment getItem(int position)
  {
    return position == 0 ? myOrdersFragment : allOrdersFragment;
  }

  @Override
  public int getCount()
  {
    return numberOfFragments;
  }
  
  @Override
  public CharSequence getPageTitle(int position)
  { 
    return position == 0 ? "My Orders" : "All Orders";
  }
  
  /**
   * Returning null means the adapter saves no page state, so nothing is restored from it when the
   * screen is recreated.
   */
  @Override  
  public Parcelable saveState() {  
      return null;  
  }  
}
