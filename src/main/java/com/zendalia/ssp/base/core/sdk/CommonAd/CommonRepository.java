/*
 * Contract for an app-download ad: event hooks for clicks, shows, sub-item clicks and download or
 * install progress, plus getters for app details such as name, version, size, developer, checksum,
 * package and download URL.
 */
package com.zendalia.ssp.base.core.sdk.CommonAd;

public interface CommonRepository{
    void appClick( int who , int x , int y , int extra );
    void appShow();

    void appStartDownload();

    void appDownloadComplete();

    void appInstallComplete();

    void appStopDowload();

    void appSubItemClick( int indexId ,int who , int x , int y );

    int getAppId();

    String getAppName();

    String getAppVerName();

    int getAppVerCode();

    long getAppApkSize();

    String getAppDeveloper();

    String getAppExtend();

    String getAppApkMd5();

    String getAppDownloadUrl();

    String getAppPackageName();

    String getAppSource();

    String getAppRepositoryJson();
}
