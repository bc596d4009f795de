/* Stand-in for room-rxjava2's RxRoom (androidx.room), not served by Maven Central: a small working replacement on Room's InvalidationTracker and RxJava 2, only the member the DAOs call. */
package androidx.room;

import androidx.annotation.NonNull;

import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

public class RxRoom {
    private static final Object SIGNAL = new Object();

    /** Runs the query at subscription and after each change to the tables; a null result is not emitted. */
    public static <T> Flowable<T> createFlowable(RoomDatabase db, boolean inTransaction, String[] tableNames,
                                                 Callable<T> callable) {
        // Unlike room-rxjava2, which uses the transaction executor when inTransaction is set, this
        // stub always uses the query executor.
        Scheduler scheduler = Schedulers.from(db.getQueryExecutor());
        Maybe<T> query = Maybe.fromCallable(inTransaction ? () -> db.runInTransaction(callable) : callable);
        return Flowable.create(emitter -> {
            InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(@NonNull Set<String> tables) {
                    if (!emitter.isCancelled()) emitter.onNext(SIGNAL);
                }
            };
            db.getInvalidationTracker().addObserver(observer);
            emitter.setDisposable(Disposables.fromAction(() -> db.getInvalidationTracker().removeObserver(observer)));
            emitter.onNext(SIGNAL);
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .observeOn(scheduler)
                .flatMapMaybe(signal -> query);
    }
}
