/*
 * Builds a fixed set of navigation drawer entries once, in the constructor, and binds each to a
 * row whose TextView shows the title with an icon on the left. The delivered-orders and logout
 * entries are always present, in that order. A third entry naming the stored beta branch is added
 * only when the debug flag is on, so positions 0 and 1 mean the same entry in every build.
 */
package com.selbefen.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbefen.driver.Eat24;
import com.selbefen.driver.R;
import com.selbefen.driver.StoredData;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerAdapter extends BaseAdapter
{
  private Context context;
  private List<NavDrawerData> navDrawerDataList;
  private NavDrawerData deliveredOrdersNavDrawerData;
  private NavDrawerData logoutNavDrawerData;
  private NavDrawerData betaBranchNavDrawerData;
  
  public NavigationDrawerAdapter(Context context)
  {
    this.context = context;
    
    deliveredOrdersNavDrawerData = new  NavDrawerData("Delivered Orders", R.drawable.icon_deliveredorders);
    logoutNavDrawerData = new  NavDrawerData("Logout", R.drawable.icon_logout);

    // Expects a non-null string. An empty stored name means the live branch; any other name is
    // tagged as beta, so "dev" becomes "dev (BETA)".
    String betaBranchName = StoredData.getString(context, "KEY_BETA_BRANCH");

    if(betaBranchName.isEmpty() || betaBranchName.equals(""))
    {
      betaBranchName = "Live";
    }
    else
    {
      betaBranchName += " (BETA)";
    }
    // The title carries a line break, so the row shows the label on one line and the branch name
    // on the next.
    betaBranchNavDrawerData   = new NavDrawerData("Pointing to:\n"+betaBranchName, R.drawable.emoji_jr);
    
    navDrawerDataList = new ArrayList<>();      
    navDrawerDataList.add(deliveredOrdersNavDrawerData);
    navDrawerDataList.add(logoutNavDrawerData);
    
    if (Eat24.debug)
    {
      navDrawerDataList.add(betaBranchNavDrawerData);
    }
  }

  @Override
  public int getCount()
  {
    return navDrawerDataList.size();
  }

  @Override
  public Object getItem(int i)
  {
    return navDrawerDataList.get(i);
  }

  @Override
  public long getItemId(int i)
  {
    // The position serves as the id; the list never changes after construction, so ids stay
    // stable.
    return i;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder viewHolder;
    if(convertView == null)
    {
      convertView = LayoutInflater.from(context).inflate(R.layout.itm_nav_drawer_row, null, false);
      viewHolder = new ViewHolder(convertView);
      convertView.setTag(viewHolder);
    }
    else
    {
      viewHolder = (ViewHolder) convertView.getTag();
    } 
    
    NavDrawerData navDrawerData = (NavDrawerData) getItem(position);
    
    viewHolder.itm_nav_drawer_row_root.setText(navDrawerData.getTitle());
    // Puts the icon on the left at its own size; 0 for the other sides means no drawable there.
    viewHolder.itm_nav_drawer_row_root.setCompoundDrawablesWithIntrinsicBounds(navDrawerData.getIconResId(), 0, 0, 0);
    
    return convertView;
  }
  
  private class ViewHolder
  {
    public TextView itm_nav_drawer_row_root;
    
    public ViewHolder(View view)
    {
      itm_nav_drawer_row_root = (TextView) view.findViewById(R.id.itm_nav_drawer_row_root);
    }
  }
  
  /**
   * Holds the title and icon resource for one drawer row; neither value can change after
   * construction.
   */
  public class NavDrawerData
  {
    private String title;
    private int iconResId;
    
    public NavDrawerData(String title, int drawableResId)
    {
      this.title = title;
      this.iconResId = drawableResId;
    }

    public String getTitle()
    {
      return title;
    }

    public int getIconResId()
    {
      return iconResId;
    }
  }
}
