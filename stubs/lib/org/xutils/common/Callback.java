// Stand-in for xUtils3's org.xutils.common.Callback: the result callbacks of x.http().
package org.xutils.common;

public interface Callback {

    /** Every method is called on the main thread; onFinished comes last. */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        /** isOnCallback: always false here, the error comes from the request itself. */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
    }
}
