/*
 * Callback receiving the version and URL of an available upgrade.
 */
package com.zendalia.ssp.sdk.inf;

public interface AdUpgradeListener {
    void upgradeAvailable(String version, String url);
}
