/*
 * Gives every screen one start-up order: onCreate sets the subclass's layout, then turns on the
 * action bar's Up button only when the toolbar is enabled and the subclass reports its parent
 * reachable. Subclasses supply the layout, the analytics type and title, and their parent class
 * names, usually from a string array resource. Up navigation reads those names through
 * parentClassName, the same lookup ParentChecker uses. A screen whose only listed parent is itself
 * therefore neither shows Up nor navigates. onStart sends one analytics event each time the screen
 * starts.
 */
package com.garvalio.parkour.wallpapers;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the content view, the action bar's title and Up button,
 * navigates Up to the parent screen and reports each screen start to Analytics.
 */
public abstract class AndromoActivity extends Activity {

    /**
     * Tells whether an activity has a parent screen to go Up to.
     */
    public static final class ParentChecker {

        /**
         * @param activity         the activity whose parents are checked
         * @param navigationStyle  the app's navigation style
         * @return true when the activity's parent names list a class other than its own
         */
        public boolean isReachable(AndromoActivity activity, String navigationStyle) {
            // Reachable means parentClassName found a name; an empty array, or one that lists only
            // this activity's own class, gives false.
            return parentClassName(activity) != null;
        }
    }

    /** The first parent class name that is not the activity's own, or null. */
    private static String parentClassName(AndromoActivity activity) {
        for (String name : activity.getParentClassNamesArray()) {
            // Skips the activity's own class: if a list names the photo screen's own class first
            // and the gallery's second, the photo screen gets the gallery.
            if (!name.equals(activity.getClass().getName())) {
                return name;
            }
        }
        return null;
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * @return the class names of this screen's parents, nearest first
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    /** Sets this screen's layout; called from onCreate. */
    protected abstract void setContentView();

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * A hook for screens that load their ad after the content; the base loads none.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the action bar is read, so subclasses that call findViewById
        // after super.onCreate find their views.
        setContentView();
        final ActionBar actionBar = getActionBar();
        if (actionBar != null && isToolbarEnabled()) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to a screen counts again.
        Analytics.trackEvent(getActivityTypeForAnalytics(), getActivityTitleForAnalytics());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final String parent = parentClassName(this);
        if (item.getItemId() == android.R.id.home && parent != null) {
            // CLEAR_TOP returns to the parent's existing instance instead of stacking a new one.
            final Intent intent = new Intent().setClassName(this, parent);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // finish removes this screen, so Back from the parent does not return to it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the title that the action bar shows.
     *
     * @param titleResId string resource of the title
     */
    public void setToolbarTitle(final int titleResId) {
        setTitle(titleResId);
    }
}
