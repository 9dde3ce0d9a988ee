// Stand-in for the legacy Google Drive Android API (play-services-drive, not served by any
// registry; Google has shut that service down), written for this project. Its client reports
// the service as unavailable.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

/**
 * A PendingResult that is already complete with a failed Status (API_NOT_CONNECTED). For a
 * result interface, the result is a proxy whose getStatus() gives that Status and whose other
 * getters give null; for Status itself, it is that Status.
 */
final class UnavailableResult<R extends Result> extends PendingResult<R> {

    static final Status STATUS = new Status(CommonStatusCodes.API_NOT_CONNECTED);

    private final R result;
    private boolean canceled;

    private UnavailableResult(R result) {
        this.result = result;
    }

    static <R extends Result> PendingResult<R> of(Class<R> type) {
        if (type == Status.class) {
            return new UnavailableResult<>(type.cast(STATUS));
        }
        Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (self, method, args) -> {
                    switch (method.getName()) {
                        case "getStatus":
                            return STATUS;
                        case "equals":
                            return self == args[0];
                        case "hashCode":
                            return System.identityHashCode(self);
                        case "toString":
                            return type.getSimpleName() + "{" + STATUS + "}";
                        default:
                            return null;
                    }
                });
        return new UnavailableResult<>(type.cast(proxy));
    }

    @Override
    public R await() {
        return result;
    }

    @Override
    public R await(long time, TimeUnit unit) {
        return result;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback) {
        if (!canceled) {
            callback.onResult(result);
        }
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }
}
