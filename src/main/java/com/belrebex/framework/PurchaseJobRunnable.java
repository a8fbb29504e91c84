package com.belrebex.framework;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.android.billingclient.api.Purchase;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

/**
 * Kind 0 hands a purchase to billing services as a background purchase. Any other kind finishes a
 * scheduler job.
 */
public final class PurchaseJobRunnable implements Runnable
{
    public final int kind;
    public final Object first;
    public final Object second;

    public PurchaseJobRunnable(final Object first0, final Object second1, final int kind2)
    {
        this.kind = kind2;
        this.first = first0;
        this.second = second1;
    }

    @Override
    public final void run()
    {
        switch (this.kind)
        {
            case 0:
            {

                FeralGoogleBillingServices.addBackgroundPurchase((FeralGoogleBillingServices) this.first, (Purchase) this.second);
            }
            break;

            default:
            {
                final JobService jobService = (JobInfoSchedulerService) this.first;
                final JobParameters jobInfoSchedulerService;

                jobInfoSchedulerService = (JobParameters) this.second;
                final int schedulerConstant = JobInfoSchedulerService.d;

                // Passing false reports the job as complete, so the scheduler does not reschedule
                // it.
                jobService.jobFinished(jobInfoSchedulerService, false);
            }
            break;
        }
    }
}
