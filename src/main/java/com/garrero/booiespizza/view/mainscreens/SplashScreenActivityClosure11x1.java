package com.garrero.booiespizza.view.mainscreens;

import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;

class SplashScreenActivityClosure11x1 implements OnTaskCompleted {
    final SplashScreenActivityClosure11 task;

    SplashScreenActivityClosure11x1(SplashScreenActivityClosure11 task1)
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
