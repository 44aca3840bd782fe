package app.rx;

import g.a.c1.b;
import g.a.j_2;
import g.a.p;

/**
 * A new anonymous transformer is built on every call, so streams never share one.
 */
public class RxSchedulers {


    /**
     * 线程调度器
     */
    public static <T> p<T, T> ioToMain() {
        return new p<T, T>() {
            @Override
            public j_2<T> a(j_2<T> upstream) {
                return upstream.c(b.b())
                        .a(g.a.q0.d.a.a());
            }
        };
    }
}
