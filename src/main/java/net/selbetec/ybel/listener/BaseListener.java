/*
 * Callbacks for a request's outcome: a status tag plus the reply or the error.
 */
package net.selbetec.ybel.listener;

/**
 * @describe 网络请求的回调
 */
public interface BaseListener {
    void requestSuccess(Object status, Object json);

    void requestFailure(Object status, Object e);
}
