package com.zendalia.ssp.base.utils;

/** Installs the apps that ads download; DownLoadManager holds one, and installs nothing yet. */
public class InstallAppUtil {
}
