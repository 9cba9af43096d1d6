package com.obbetia.engineer.api.base;

/**
 * What every request reports: the server's code and text, the failure of a request that did not
 * complete, and the progress of an upload or download.
 */
public class CommonResult {

    /**
     * Starts as MSG_OK, so a result that is never filled in reads as success.
     */
    public int retcode = DataConstants.MSG_OK;

    public String msg;

    public Throwable error;

    public ProgressInfo progress;
}
