/*
 * Holds the latest app version as reported by the server: an int version code, a display name, the
 * APK download URL, HTML release notes, size text and a force-update flag. Each value is stored as
 * received and returned unchanged; the class does not compare versions, parse the HTML or check
 * the URL.
 */
package com.obbetia.engineer.bean.user;

/**
 * 服务端最新版本信息.
 */
public class VersionInfo {

    private int versionCode;
    private String versionName;
    private String downUrl; // apk 下载地址
    private String content; // 更新说明(HTML)
    private String apkSize;
    private boolean force; // 是否强制更新

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setApkSize(String apkSize) {
        this.apkSize = apkSize;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getContent() {
        return content;
    }

    public boolean isForce() {
        return force;
    }
}
