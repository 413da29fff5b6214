/*
 * Lets a user pick which backend beta branch the driver app talks to, or return to live. The
 * string stored under "KEY_BETA_BRANCH" holds the choice, and an empty value means live. onCreate
 * fetches the branch list, and init shows it in a grid on the UI thread. Tapping a branch stores
 * its name, logs the driver out and then points the API client at that branch. The live button
 * clears the key, logs out and points the client back at live. Callers open the screen for a
 * result through StartNew.
 */
package com.selbefen.driver.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.selbefen.burritoclient.Eat24API;
import com.selbefen.driver.R;
import com.selbefen.driver.StoredData;
import com.selbefen.driver.adapters.BetaBranchAdapter;
import com.selbefen.driver.requests.FetchBetaBranches;

import java.util.List;

public class BetaBranchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that StartNew passes to startActivityForResult, so the calling activity can
     * match this screen's result in its onActivityResult.
     */
    public static int REQUEST_CODE = 22456;

    private GridView act_beta_branch_list;
    private BetaBranchAdapter betaBranchAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the drawer flag is already set when the base class's
        // onCreate runs.
        setNavigationDrawerDisabled();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_beta_branches);

        // The live button is hidden when no branch is stored, since there is nothing to switch
        // back from.
        if (isOnLive()) {
            findViewById(R.id.act_beta_branch_live).setVisibility(View.GONE);
        }

        findViewById(R.id.act_beta_branch_live).setOnClickListener(this);

        act_beta_branch_list = (GridView) findViewById(R.id.act_beta_branch_list);
        // Both callbacks do their UI work through runOnUiThread (in init and showLongToast), so
        // they may be invoked from any thread.
        new FetchBetaBranches() {

            @Override
            public void onMethodOk(final List<BetaBranchInfo> resultData) {
                init(resultData);
            }

            @Override
            public void onMethodFail(final Exception e) {
                finish();
                showLongToast("Uh oh, an error done did occur. You need to use the VPN or be on Acme WiFi.");
            }
        }.doInBackground();
    }

    /**
     * Maps an empty stored branch to the label "LIVE" and returns any other value as stored.
     */
    private String getCurrentBetaBranch() {
        String branch = StoredData.getString(BetaBranchActivity.this, "KEY_BETA_BRANCH");
        if (branch.isEmpty()) {
            branch = "LIVE";
        }

        return branch;
    }

    private void showLongToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BetaBranchActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the adapter and click handler on the UI thread, because the list arrives through the
     * fetch callback.
     */
    private void init(final List<FetchBetaBranches.BetaBranchInfo> resultData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                betaBranchAdapter = new BetaBranchAdapter(BetaBranchActivity.this, resultData);
                act_beta_branch_list.setAdapter(betaBranchAdapter);
                act_beta_branch_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        FetchBetaBranches.BetaBranchInfo branch = (FetchBetaBranches.BetaBranchInfo) parent.getAdapter().getItem(position);
                        // Items without a name are ignored, so nothing is stored and no logout
                        // happens.
                        if (branch != null && branch.getName() != null) {
                            StoredData.putString(BetaBranchActivity.this, "KEY_BETA_BRANCH", branch.getName());
                            driverLogout();
                            // The logout above has gone to the old host; the next requests go to the branch.
                            Eat24API.InitBetaBranch(branch.getName());
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * True exactly when the stored branch string is empty, the same rule that getCurrentBetaBranch
     * uses to report "LIVE".
     */
    private boolean isOnLive() {
        String currentBranch = StoredData.getString(BetaBranchActivity.this, "KEY_BETA_BRANCH");
        boolean isLive = false;
        if (currentBranch.isEmpty()) {
            isLive = true;
        }

        return isLive;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_beta_branch_live:
                // Acts only when a branch is stored. Clearing the key first makes isOnLive true
                // afterwards, and the logout runs before the client switches back to live, the
                // same order used when picking a branch.
                if (isOnLive() == false) {
                    StoredData.putString(BetaBranchActivity.this, "KEY_BETA_BRANCH", "");
                    driverLogout();
                    Eat24API.InitLive();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the picker with REQUEST_CODE so the starting activity receives its result.
     */
    public static void StartNew(Activity context) {
        Intent intent = new Intent(context, BetaBranchActivity.class);
        context.startActivityForResult(intent, REQUEST_CODE);
    }
}
