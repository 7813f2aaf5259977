/*
 * Process-wide event bus. post wraps a value with an integer code and pushes it into one
 * serialized PublishSubject. toObservable returns a stream narrowed to a single code and type. A
 * subscriber only receives events posted after it subscribes.
 */
package com.galtefen.basemoudle.rxbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 事件总线：按 code 发送/订阅
 * 10066 支付成功，10067 微信授权 code，10068 微信用户信息，10069 用户信息变化
 */
public class RxBus {
    private static volatile RxBus defaultInstance;
    /**
     * toSerialized lets post be called from any thread, such as the background login thread,
     * without breaking the subject's ordering contract.
     */
    private final Subject<Object> bus;

    private RxBus() {
        bus = PublishSubject.create().toSerialized();
    }

    public static RxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxBus();
                }
            }
        }
        return defaultInstance;
    }

    public void post(int code, Object object) {
        bus.onNext(new Message(code, object));
    }

    public <T> Observable<T> toObservable(final int code, final Class<T> eventType) {
        // Both the code and the class must match. A value posted with the right code but the wrong
        // class is dropped silently instead of failing in cast.
        return bus.ofType(Message.class)
                .filter(message -> message.code == code && eventType.isInstance(message.object))
                .map(message -> eventType.cast(message.object));
    }

    private static class Message {
        final int code;
        final Object object;

        Message(int code, Object object) {
            this.code = code;
            this.object = object;
        }
    }
}
