// Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh (not served by any registry):
// the fluent setup that names the pullable views and the listener of a PullToRefreshLayout.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    public static Setup from(Activity activity) {
        return new Setup();
    }

    public static final class Setup {

        private View[] pullableViews = new View[0];
        private OnRefreshListener listener;

        Setup() {
        }

        public Setup theseChildrenArePullable(View... views) {
            pullableViews = views.clone();
            return this;
        }

        public Setup listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setPullable(pullableViews, listener);
        }
    }
}
