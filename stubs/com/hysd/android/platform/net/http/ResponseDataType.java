// Stand-in for the hysd app framework: what an HttpRequest answers with and what kind of request it is.
package com.hysd.android.platform.net.http;

public enum ResponseDataType {
    JSON, FILE;

    public enum RequestType {
        NORMAL, UPLOAD, DOWNLOAD
    }
}
