/*
 * Runs a scheduled ahead-of-time access token refresh. onStartJob creates a TokenRefreshResult,
 * stores it in refreshSubject, starts the SDK's token refresh with it, and subscribes a
 * RefreshResultCallback built on a JobCallback for this job. onStopJob cancels whatever result the
 * subject holds. Both return true, so under the JobService contract the job keeps running after
 * onStartJob returns and is rescheduled when stopped.
 */
package com.brivirex.sdk.internal.auth;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.brivirex.sdk.internal.subject.OptionalSubject;
import com.brivirex.sdk.internal.reactive.SingleSource;
import com.brivirex.sdk.internal.errors.CrashReporter;
import com.brivirex.sdk.internal.optional.SdkOptional;
import com.brivirex.sdk.internal.di.SdkComponent;
import com.brivirex.sdk.internal.jobs.JobCallback;
import com.brivirex.sdk.internal.errors.ErrorLogger;

public class AccessTokensAotRefreshJobService extends JobService {

  /**
   * Empty until the first start, so a stop before any start cancels nothing.
   */
  public final OptionalSubject refreshSubject = OptionalSubject.create(SdkOptional.EMPTY);

  @Override
  public final boolean onStartJob(JobParameters params) {
    TokenRefreshResult inFlight = new TokenRefreshResult();
    refreshSubject.set(SdkOptional.ofNullable(inFlight));
    SingleSource refresh = SdkComponent.getInstance(this).sdk.accessTokens.refresh(inFlight, true);
    JobCallback jobCallback = new JobCallback(this, params);
    try {
      refresh.subscribeInternal(new RefreshResultCallback(jobCallback));
      return true;
    } catch (NullPointerException e) {
      throw e;
    } catch (Throwable e) {
      // Report the failure, then pass it on wrapped in an unchecked exception
      CrashReporter.report(e);
      ErrorLogger.log(e);
      NullPointerException wrapped =
          new NullPointerException("Actually not, but can't pass out an exception otherwise...");
      wrapped.initCause(e);
      throw wrapped;
    }
  }

  @Override
  public final boolean onStopJob(JobParameters params) {
    ((SdkOptional) refreshSubject.get())
        .map(result -> ((TokenRefreshResult) result).cancel());
    return true;
  }
}
