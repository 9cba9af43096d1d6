// Stand-in for the hysd app framework: what one event of an HttpRequest carries.
package com.hysd.android.platform.net.base;

public interface IResponseItem {
    /** the parsed JSON answer, or null when there is none */
    <T> T getResultItem(Class<T> type);

    /** the failure of an ERROR event, null otherwise */
    Throwable getErrorItem();

    long getTotalSize();

    long getCompleteSize();
}
