/*
 * Reports a Google token login's outcome to the task's activity: failure goes to its user-refresh
 * failure handler, while success marks the refresh done and shows the hub.
 */
package com.garrero.booiespizza.view.mainscreens;

import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;

class GoogleTokenLoginCallback implements OnTaskCompleted {
    final GoogleTokenLoginTask task;

    GoogleTokenLoginCallback(GoogleTokenLoginTask task)
    {
        this.task = task;
    }

    public void onComplete()
    {
    }

    public void onFail(FailureReason reason)
    {
        task.activity.userRefreshFailed();
    }

    public void onSuccess()
    {
        // Set the flag before showMobileHub, because that method moves on only when the user
        // refresh flag is already true.
        task.activity.userRefreshCompleted = true;
        task.activity.showMobileHub();
    }
}
