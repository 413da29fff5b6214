/*
 * Supplies rows for a list of beta branches, each row showing a branch name and a marker image
 * that is visible only on the row whose name exactly matches the string stored under
 * KEY_BETA_BRANCH. Rows are inflated once and then recycled, with their child views cached in a
 * ViewHolder kept in each row's tag.
 */
package com.selbefen.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbefen.driver.R;
import com.selbefen.driver.StoredData;
import com.selbefen.driver.requests.FetchBetaBranches;

import java.util.List;

public class BetaBranchAdapter extends BaseAdapter {
    private Context context;

    /**
     * The caller's list reference is kept as given, so its size and order drive getCount and
     * getItem directly.
     */
    private List<FetchBetaBranches.BetaBranchInfo> betaBranchInfoList;

    public BetaBranchAdapter(Context context, List<FetchBetaBranches.BetaBranchInfo> betaBranchInfoList) {
        this.context = context;
        this.betaBranchInfoList = betaBranchInfoList;
    }

    @Override
    public int getCount() {
        return betaBranchInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return betaBranchInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // Get a new view
            convertView = LayoutInflater.from(context).inflate(R.layout.itm_beta_branch, parent, false);

            viewHolder = new ViewHolder(convertView);
            // Storing the holder in the tag lets later binds of a recycled row skip the
            // findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final FetchBetaBranches.BetaBranchInfo betaBranchInfo = ((FetchBetaBranches.BetaBranchInfo) getItem(position));

        viewHolder.itm_beta_branch_name.setText(betaBranchInfo.getName());

        // Both branches set visibility because a recycled row keeps whatever state its previous
        // item left behind. The comparison is an exact, case-sensitive string match.
        if (StoredData.getString(context, "KEY_BETA_BRANCH").equals(betaBranchInfo.getName())) {
            viewHolder.itm_beta_branch_indicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itm_beta_branch_indicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView itm_beta_branch_name;
        public ImageView itm_beta_branch_indicator;

        public ViewHolder(View view) {
            itm_beta_branch_name = (TextView) view.findViewById(R.id.itm_beta_branch_name);
            itm_beta_branch_indicator = (ImageView) view.findViewById(R.id.itm_beta_branch_indicator);
        }
    }
}
