// Stand-in for ActionBar-PullToRefresh's OnRefreshListener (not served by any registry):
// told when the user pulls a pullable view down to refresh it.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    void onRefreshStarted(View view);
}
