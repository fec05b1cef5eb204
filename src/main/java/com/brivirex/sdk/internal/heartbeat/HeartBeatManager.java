/*
 * Sends periodic heartbeat requests while the app is connected, in the foreground and configured
 * with a positive interval. The constructor combines three streams (the interval from config
 * updates, connectivity, and a foreground flag) into HeartbeatState values, and onHeartbeatState
 * starts or stops the shared HeartbeatTimer for each one. Each timer tick is flat-mapped into
 * createHeartbeatRequest, which pairs a new request with a command result, hands both to the
 * sender and logs the outcome. The foreground flag is fed by onStateChanged, which is registered
 * as an observer of the process lifecycle on the main thread.
 */
package com.brivirex.sdk.internal.heartbeat;

import android.util.Pair;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.brivirex.sdk.core.internal.bundled.androidx.lifecycle.ProcessLifecycleOwner;
import com.brivirex.sdk.internal.adapters.SingleAdapter;
import com.brivirex.sdk.internal.android.MainThreadSchedulers;
import com.brivirex.sdk.internal.command.CommandProvider;
import com.brivirex.sdk.internal.commands.HeartbeatCommandProvider;
import com.brivirex.sdk.internal.completable.ErrorIgnoringCompletion;
import com.brivirex.sdk.internal.config.ConfigRepository;
import com.brivirex.sdk.internal.config.HeartbeatConfig;
import com.brivirex.sdk.internal.connectivity.ConnectivityObserver;
import com.brivirex.sdk.internal.functions.Condition;
import com.brivirex.sdk.internal.functions.MapFunction;
import com.brivirex.sdk.internal.functions.TriFunction;
import com.brivirex.sdk.internal.heartbeatsupport.HeartbeatRequest;
import com.brivirex.sdk.internal.heartbeatsupport.HeartbeatRequestSource;
import com.brivirex.sdk.internal.heartbeatsupport.HeartbeatSender;
import com.brivirex.sdk.internal.heartbeatsupport.HeartbeatState;
import com.brivirex.sdk.internal.heartbeatsupport.HeartbeatTimer;
import com.brivirex.sdk.internal.heartbeatsupport.RunningTimerState;
import com.brivirex.sdk.internal.heartbeatsupport.StoppedTimerState;
import com.brivirex.sdk.internal.heartbeatsupport.TimerState;
import com.brivirex.sdk.internal.helpers.ArgumentChecks;
import com.brivirex.sdk.internal.helpers.FunctionHelpers;
import com.brivirex.sdk.internal.helpers.TriFunctionAdapter;
import com.brivirex.sdk.internal.mixed.FlatMapCompletion;
import com.brivirex.sdk.internal.observable.CombineLatestSource;
import com.brivirex.sdk.internal.observable.MappedSource;
import com.brivirex.sdk.internal.observers.IgnoringObserver;
import com.brivirex.sdk.internal.optional.SdkOptional;
import com.brivirex.sdk.internal.reactive.SingleSource;
import com.brivirex.sdk.internal.reactive.StreamDefaults;
import com.brivirex.sdk.internal.reactive.StreamSource;
import com.brivirex.sdk.internal.result.CommandResult;
import com.brivirex.sdk.internal.single.CommandSingle;
import com.brivirex.sdk.internal.subjects.ValueSubject;
import com.brivirex.sdk.utils.Logger;

import java.util.Objects;

public class HeartBeatManager implements LifecycleEventObserver {
    public final CommandProvider heartbeatService;
    /**
     * Receives true on ON_START and false on ON_STOP, and is the third input of the combined
     * state.
     */
    public final ValueSubject foregroundState = new ValueSubject();
    /**
     * Its ticks drive heartbeat requests; onHeartbeatState either starts it with an interval or
     * replaces its state with a stopped one.
     */
    public final HeartbeatTimer scheduledTask = new HeartbeatTimer();
    public final HeartbeatSender scheduler;
    public final HeartbeatRequestSource requestSource;
    public final Logger logger;

    public HeartBeatManager(Logger logger, ConfigRepository sources,
                            ConnectivityObserver connectivity, HeartbeatCommandProvider heartbeatService,
                            HeartbeatSender scheduler, HeartbeatRequestSource requestSource) {
        this.logger = logger;
        this.heartbeatService = heartbeatService;
        this.scheduler = scheduler;
        this.requestSource = requestSource;

        /* Calculate new heartbeat scheduling data */
        MappedSource heartbeatPeriodSource = sources.configUpdates
                .filter((Condition) config -> ((SdkOptional) config).isPresent())
                .map((MapFunction) config -> ((SdkOptional) config).get())
                .map((MapFunction) config -> ((HeartbeatConfig) config).getHeartbeatInterval());

        MappedSource connectivitySource = connectivity.observe();

        // The argument order matches stateSources: the period from the config chain (empty config
        // values are filtered out before the interval is read), then connectivity, then the
        // foreground flag.
        TriFunction combiner =
                (period, connected, foreground) -> new HeartbeatState(
                        (Long) period,
                        (Boolean) connected,
                        (Boolean) foreground);
        Objects.requireNonNull(combiner, "f is null");
        TriFunctionAdapter combinerAdapter = new TriFunctionAdapter(combiner);
        int bufferSize = StreamDefaults.BUFFER_SIZE;
        StreamSource[] stateSources = {heartbeatPeriodSource,
                connectivitySource,
                this.foregroundState
        };
        // The buffer size must be positive, and it is doubled when passed to the combine operator
        // below.
        ArgumentChecks.verifyPositive(bufferSize, "bufferSize");

        // Every combined state goes straight to onHeartbeatState; the subscription returned here
        // is not kept.
        new CombineLatestSource(stateSources, null, combinerAdapter, bufferSize << 1)
                .subscribe(value -> onHeartbeatState((HeartbeatState) value));

        /* Issue heartbeat requests */
        new FlatMapCompletion(
                this.scheduledTask.ticks,
                (MapFunction) tick -> this.createHeartbeatRequest())
                .subscribe(new IgnoringObserver());

        // Both the ProcessLifecycleOwner lookup and addObserver run on the main thread, where
        // androidx Lifecycle expects observers to be added.
        SingleSource
                /* Subscribe to app foreground state changes */
                .fromCallable(ProcessLifecycleOwner::get)
                .map(owner -> ((LifecycleOwner) owner).getLifecycle())
                .subscribeOn(MainThreadSchedulers.mainThread())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribe(lifecycle -> ((Lifecycle) lifecycle).addObserver(this));
    }

    /**
     * The timer starts only when all three conditions hold. Example: an interval of 30000 with
     * connected true and foreground false fails the check, so any running timer is stopped. An
     * interval of 0 or less stops it as well.
     */
    public final void onHeartbeatState(HeartbeatState state) {
        if (state.connected && state.interval > 0L && state.foreground) {
            this.scheduledTask.start(state.interval);
        } else {
            // Stop a running timer and mark the timer as stopped.
            HeartbeatTimer timer = this.scheduledTask;
            TimerState current = timer.state;
            // Only a running state holds a subscription to dispose; for a timer that is already
            // stopped, the state is simply replaced.
            if (current instanceof RunningTimerState) {
                ((RunningTimerState) current).subscription.dispose();
            }
            timer.state = new StoppedTimerState();
        }
    }

    /**
     * Builds the completion for one tick. A fresh command is created on every call, zipped with a
     * new request from requestSource, and the pair is passed to scheduler.send. The first peek
     * logs on completion and the second logs an error.
     */
    public final ErrorIgnoringCompletion createHeartbeatRequest() {
        CommandSingle command =
                this.heartbeatService.createCommand();

        SingleAdapter serializer =
                new SingleAdapter(command, null);

        // The zip puts the request in first and the command's result in second, and send receives
        // them in that order.
        return new ErrorIgnoringCompletion(
                SingleSource.zip(
                        this.requestSource.createRequest(),
                        serializer,
                        (invokeRequestToken, transportFactory) -> new Pair<>(invokeRequestToken,
                                transportFactory))
                        .flatMapCompletable(data -> this.scheduler.send(
                                (HeartbeatRequest) ((Pair) data).first,
                                (CommandResult) ((Pair) data).second))
                        .peek(FunctionHelpers.EMPTY_CONSUMER,
                                () -> logger.d("HeartBeatManager",
                                        "Heartbeat sent successfully."))
                        .peek(error -> logger.e("HeartBeatManager",
                                "Failed to send heartbeat request.", (Throwable) error),
                                FunctionHelpers.EMPTY_ACTION));
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Other lifecycle events are ignored, so the foreground flag changes only on start and
        // stop.
        switch (event) {
            case ON_START:
                foregroundState.emit(true);
                break;
            case ON_STOP:
                foregroundState.emit(false);
                break;
        }
    }
}
