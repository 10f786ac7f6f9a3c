/*
 * Here one process-wide bus serves every context, whereas the library's from() keeps a bus for
 * each context and ties an activity's bus to that activity's life.
 */
package de.halfbit.tinybus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TinyBus event bus library (not served here): one bus for the whole app. An
 * event posted is delivered on the main thread to every registered object's @Subscribe methods
 * whose argument type accepts it.
 */
public class TinyBus implements Bus {

    private static TinyBus sInstance;

    private final List<Object> mSubscribers = new ArrayList<Object>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized TinyBus from(Context context) {
        if (sInstance == null) {
            sInstance = new TinyBus();
        }
        return sInstance;
    }

    @Override
    public synchronized void register(Object subscriber) {
        if (!mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    @Override
    public synchronized void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Object event) {
        List<Object> subscribers;
        synchronized (this) {
            subscribers = new ArrayList<Object>(mSubscribers);
        }
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }
}
