/*
 * Reruns the callable when subscribed and after each invalidation of the given tables, on the
 * database's query or transaction executor.
 */
package androidx.room;

import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for androidx.room:room-rxjava2's RxRoom.createFlowable (that artifact is not served
 * here): a Flowable that runs the query when subscribed and again each time the database's
 * InvalidationTracker reports a change to one of the given tables.
 */
public class RxRoom {

    public static <T> Flowable<T> createFlowable(final RoomDatabase database, final boolean inTransaction,
                                                 final String[] tableNames, final Callable<T> callable) {
        Scheduler scheduler = Schedulers.from(inTransaction ? database.getTransactionExecutor() : database.getQueryExecutor());
        return Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(final FlowableEmitter<Object> emitter) {
                final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                    @Override
                    public void onInvalidated(Set<String> tables) {
                        if (!emitter.isCancelled()) {
                            emitter.onNext(tables);
                        }
                    }
                };
                database.getInvalidationTracker().addObserver(observer);
                emitter.setDisposable(Disposables.fromAction(new Action() {
                    @Override
                    public void run() {
                        database.getInvalidationTracker().removeObserver(observer);
                    }
                }));
                emitter.onNext(tableNames);
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .observeOn(scheduler)
                .map(new Function<Object, T>() {
                    @Override
                    public T apply(Object changed) throws Exception {
                        // A null result ends this stream with an error, because map rejects null,
                        // whereas Room's own version uses flatMapMaybe and skips it.
                        return inTransaction ? database.runInTransaction(callable) : callable.call();
                    }
                });
    }
}
