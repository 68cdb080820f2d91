package com.selronor.baselib.bus;

import io.reactivex.observers.TestObserver;
import org.junit.Test;

/**
 * Checks that an RxBus observer of one class receives only events of that class: the B posted
 * first is skipped, and exactly the A instance arrives.
 */
public class RxBusTest {
    static class A {}
    static class B {}

    @Test
    public void deliversOnlyEventsOfTheSubscribedClass() {
        TestObserver<A> a = RxBus.getInstance().toObservable(A.class).test();
        A event = new A();
        RxBus.getInstance().post(new B());
        RxBus.getInstance().post(event);
        a.assertValues(event);
        a.dispose();
    }
}
