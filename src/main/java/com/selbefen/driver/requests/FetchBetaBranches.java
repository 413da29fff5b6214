/*
 * Fetches the beta branch list with a plain HTTP GET on its own thread and decodes the JSON array
 * into BetaBranchInfo objects. Callers subclass it, implement onMethodOk and onMethodFail, then
 * call doInBackground, which starts run on a new named thread. Both callbacks run on that worker
 * thread, not on the caller's thread. Network errors and decoding errors both end up in
 * onMethodFail.
 */
package com.selbefen.driver.requests;

import com.selbefen.burritoclient.Eat24API;
import com.selbefen.burritoclient.GsonSingleton;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.IOUtils;

public abstract class FetchBetaBranches implements Runnable {
    public static final String TAG = "FetchBetaBranches";

    /**
     * One branch entry, filled by Gson from the fetched JSON; the lastComm field is exposed
     * through getLastCommit.
     */
    public static class BetaBranchInfo implements Serializable {

        private static final long serialVersionUID = 2544919175281514291L;

        public String status;
        public String name;
        public String lastComm;

        public String getStatus() {
            return status;
        }

        public String getName() {
            return name;
        }

        public String getLastCommit() {
            return lastComm;
        }
    }


    public abstract void onMethodOk(List<BetaBranchInfo> branch);
    public abstract void onMethodFail(Exception e);

    /**
     * Each call starts a new thread, so calling it twice runs two independent fetches.
     */
    public void doInBackground() {
        Thread t = new Thread(this, "API call fetch beta branches");
        t.start();
    }

    public void run() {
        // This is called in a separate thread
        URL u;
        try {
            // Eat24API.server(..) reads "driver.server" on each fetch.
            u = new URL(Eat24API.server("http://console.branches.example/bpanel/fetch_branches.php"));

            HttpURLConnection con = (HttpURLConnection) u.openConnection();

            con.setRequestMethod("GET");

            // HttpURLConnection throws an IOException here for error statuses, and that exception
            // reaches the outer catch and onMethodFail.
            InputStream ip = con.getInputStream();

            String fullJson = IOUtils.toString(ip);
            ip.close();
            try {
                // For an empty body, Gson returns null, and that null is passed to onMethodOk as
                // is.
                List<BetaBranchInfo> res = GsonSingleton.GSON.fromJson(fullJson,
                                           new TypeToken<List<BetaBranchInfo>>() { }.getType());

                onMethodOk(res);
            } catch (Exception e) {
                // This inner catch also catches anything thrown from inside onMethodOk, which then
                // goes to onMethodFail as well.
                onMethodFail(e);
            }
        } catch (Exception e) {
            onMethodFail(e);
        }

    }
}
