/*
 * Byte counts for an upload or download, filled by BaseRequest.parseProgress.
 */
package com.obbetia.engineer.api.base;

public class ProgressInfo {
	public long totalSize =0;
	public long completeSize=0;

	public String toString() {
		return "completeSize=" + completeSize + " totalSize=" + totalSize;
	}
}
