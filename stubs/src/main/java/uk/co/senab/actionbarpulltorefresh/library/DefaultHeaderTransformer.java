// Stand-in for ActionBar-PullToRefresh's DefaultHeaderTransformer (not served by any
// registry): here it only sets the colour of the refresh bar that PullToRefreshLayout shows.
package uk.co.senab.actionbarpulltorefresh.library;

import android.view.View;

public class DefaultHeaderTransformer {

    private final View progressBar;

    DefaultHeaderTransformer(View progressBar) {
        this.progressBar = progressBar;
    }

    public void setProgressBarColor(int color) {
        progressBar.setBackgroundColor(color);
    }
}
