package com.talletia.sdk.cleanup.core.module.rules;

import java.util.List;

/**
 * A rule's verdict on a path: the cleanup type (RulesManager.RULE_CLEANUP_*) and a description,
 * mostly a TrashType name. The rules engine creates it too.
 */
public class TrashInfo {
    private final int ruleCleanupType;
    private final String description;
    private String path;
    private String packageName;
    private List<Integer> groupIds;

    public TrashInfo(int ruleCleanupType, String description) {
        this.ruleCleanupType = ruleCleanupType;
        this.description = description;
    }

    public int getRuleCleanupType() {
        return ruleCleanupType;
    }

    public String getDescription() {
        return description;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<Integer> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(List<Integer> groupIds) {
        this.groupIds = groupIds;
    }
}
