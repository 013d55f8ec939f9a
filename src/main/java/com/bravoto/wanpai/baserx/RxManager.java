/*
 * Pairs each RxBus registration with its subscription. on registers the tag, records the
 * observable with its tag, and subscribes on a scheduler that posts to the main looper. clear
 * unsubscribes all of them and unregisters each recorded observable, and actions keep firing until
 * it is called.
 */
package com.bravoto.wanpai.baserx;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * A screen's RxBus subscriptions: on(tag, action) delivers that tag's events on the main thread
 * until clear().
 */
public class RxManager {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Wraps a main-looper Handler as an Executor, so actions run on the UI thread whichever thread
     * posted.
     */
    private static final Scheduler mainThread = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    });

    /**
     * Keyed by observable because each register call returns a new subject. The value is the tag
     * that unregister needs.
     */
    private final Map<Observable<?>, String> observables = new HashMap<>();
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public <T> void on(String eventName, Action1<T> action1) {
        Observable<T> observable = RxBus.getInstance().register(eventName);
        observables.put(observable, eventName);
        // The error action only prints the trace. Rx ends a subscription after onError, so that
        // tag's later events no longer reach action1.
        subscriptions.add(observable.observeOn(mainThread).subscribe(action1, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }));
    }

    public void clear() {
        // clear, unlike unsubscribe, leaves the CompositeSubscription usable, so on may be called
        // again afterwards.
        subscriptions.clear();
        for (Map.Entry<Observable<?>, String> entry : observables.entrySet()) {
            RxBus.getInstance().unregister(entry.getValue(), entry.getKey());
        }
        observables.clear();
    }
}
