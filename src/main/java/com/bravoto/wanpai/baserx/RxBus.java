/*
 * Keeps a list of serialized PublishSubjects for each tag. register adds one and returns it as an
 * Observable, unregister removes that same object, and post calls onNext on each subject still
 * listed. PublishSubjects replay nothing, so content posted before any register, or to a tag with
 * no list, is lost.
 */
package com.bravoto.wanpai.baserx;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * An event bus on RxJava 1: post(tag, content) hands content to every observable registered
 * under that tag.
 */
public class RxBus {
    private static final RxBus instance = new RxBus();
    /**
     * A concurrent map and copy-on-write lists let post iterate while other threads register or
     * unregister.
     */
    private final Map<Object, List<Subject<Object, Object>>> subjects = new ConcurrentHashMap<>();

    public static RxBus getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> Observable<T> register(Object tag) {
        List<Subject<Object, Object>> list = subjects.get(tag);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            subjects.put(tag, list);
        }
        // toSerialized makes it safe for onNext to come from several threads at once.
        Subject<Object, Object> subject = PublishSubject.create().toSerialized();
        list.add(subject);
        return (Observable<T>) subject;
    }

    public void unregister(Object tag, Observable<?> observable) {
        List<Subject<Object, Object>> list = subjects.get(tag);
        if (list != null) {
            // Removal matches the object register returned, so callers must pass back exactly that
            // Observable.
            list.remove(observable);
        }
    }

    public void post(Object tag, Object content) {
        List<Subject<Object, Object>> list = subjects.get(tag);
        if (list != null) {
            for (Subject<Object, Object> subject : list) {
                subject.onNext(content);
            }
        }
    }
}
