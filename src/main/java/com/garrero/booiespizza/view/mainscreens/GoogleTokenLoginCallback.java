package com.garrero.booiespizza.view.mainscreens;

import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;

class GoogleTokenLoginCallback implements OnTaskCompleted {
    final GoogleTokenLoginTask task;

    GoogleTokenLoginCallback(GoogleTokenLoginTask task1)
    {
        super();
        task = task1;
    }

    public void onComplete()
    {
    }

    public void onFail(FailureReason failurereason)
    {
        task.activity.userRefreshFailed();
    }

    public void onSuccess()
    {
        task.activity.userRefreshCompleted = Boolean.valueOf(true);
        task.activity.showMobileHub();
    }
}
