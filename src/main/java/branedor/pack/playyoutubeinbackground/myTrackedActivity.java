/*
 * Reports each start and stop of any activity extending this class to the shared EasyTracker
 * instance, after the platform's own lifecycle handling.
 */
package branedor.pack.playyoutubeinbackground;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;

public class myTrackedActivity extends Activity {
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
