package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Stand-in for the Play-services data transport's job service (its library is not served here),
 * under the name the code uses. There is no transport to send through, so a job has nothing to do.
 */
public class JobInfoSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        // Nothing queued: the job is finished at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Nothing ran, so nothing is to be tried again.
        return false;
    }
}
