package com.talletia.sdk.heartyservice.dataupgrade;

import java.util.ArrayList;

public interface IUpgradeListener {
    /**
     * Each processor's success and message tell its own outcome.
     */
    void onSuccess(ArrayList<BaseUpgradeProcessor> upgradeProcessors);

    void onProgressChanged(int progress);

    void onFailure(int errorCode, String msg);
}
