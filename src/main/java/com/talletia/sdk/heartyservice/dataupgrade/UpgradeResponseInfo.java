/*
 * Parses the upgrade server's JSON reply into plain beans. parse sets code and message, then
 * builds a DataBean holding an optional CredentialBean and one FileBean per dataList element. Bean
 * fields are private and set only in parse, so outside code can only read them, though fileBeans
 * itself is a public list that can be changed.
 */
package com.talletia.sdk.heartyservice.dataupgrade;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reply of the upgrade check, the counterpart of the request UpgradeSdkController sends:
 * {"code":0,"message":"","data":{"credential":{"accessKeyId","accessKeySecret","bucketName",
 * "endPoint","expire","securityToken"},"dataList":[{"businessType","fileType","versionCode",
 * "hasNewVersion","downloadUrl","md5"}]}}. data and credential may also come as JSON strings.
 */
public class UpgradeResponseInfo {
    /**
     * -1 when the reply has no usable code field.
     */
    private int code;
    /**
     * Empty rather than null when the reply has no message.
     */
    private String message;
    private DataBean data;

    /**
     * Returns null when the text is no JSON object or a field has the wrong type.
     */
    public static UpgradeResponseInfo parse(String string) {
        try {
            JSONObject json = new JSONObject(string);
            UpgradeResponseInfo info = new UpgradeResponseInfo();
            // optInt also turns a numeric string such as "0" into 0.
            info.code = json.optInt("code", -1);
            info.message = json.optString("message");
            if (json.has("data")) {
                // getString turns a nested object into its JSON text, which new JSONObject parses
                // again, so an object and a string holding the same JSON give the same result; a
                // number or other value throws here, and parse returns null.
                JSONObject dataJson = new JSONObject(json.getString("data"));
                info.data = new DataBean();
                // Without credential the field stays null, and getCredentialBean returns null.
                if (dataJson.has("credential")) {
                    JSONObject c = new JSONObject(dataJson.getString("credential"));
                    CredentialBean credential = new CredentialBean();
                    credential.accessKeyId = c.optString("accessKeyId");
                    credential.accessKeySecret = c.optString("accessKeySecret");
                    credential.bucketName = c.optString("bucketName");
                    credential.endPoint = c.optString("endPoint");
                    // The reply's securityToken field is stored as token.
                    credential.token = c.optString("securityToken");
                    info.data.credential = credential;
                }
                // A missing dataList, or one that is not an array, leaves fileBeans empty.
                JSONArray files = dataJson.optJSONArray("dataList");
                for (int i = 0; files != null && i < files.length(); i++) {
                    // A single entry that is not an object throws, and the whole reply parses to
                    // null rather than that entry being skipped.
                    JSONObject f = files.getJSONObject(i);
                    FileBean file = new FileBean();
                    file.businessType = f.optString("businessType");
                    file.fileType = f.optString("fileType");
                    // Read as text; a numeric version comes back as its decimal string.
                    file.versionCode = f.optString("versionCode");
                    // false when the field is missing, so such an entry needs no URL or md5 to
                    // pass isValid.
                    file.hasNewVersion = f.optBoolean("hasNewVersion");
                    file.downloadUrl = f.optString("downloadUrl");
                    file.md5 = f.optString("md5");
                    info.data.fileBeans.add(file);
                }
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public CredentialBean getCredentialBean() {
        // Null both when data is missing and when data has no credential.
        return data == null ? null : data.credential;
    }

    @Override
    public String toString() {
        // Only the file beans appear, through FileBean.toString, which leaves out the download URL
        // and md5.
        return "UpgradeResponseInfo{code=" + code + ", message=" + message + ", files="
                + (data == null ? null : data.fileBeans) + '}';
    }

    public static class DataBean {
        private CredentialBean credential;
        /**
         * Filled in dataList order; empty when dataList was missing.
         */
        public final ArrayList<FileBean> fileBeans = new ArrayList<>();
    }

    public static class FileBean {
        private String businessType;
        private String fileType;
        private String versionCode;
        private boolean hasNewVersion;
        private String downloadUrl;
        private String md5;

        /**
         * A file type is needed, and with a new version also its download URL and md5.
         */
        public boolean isValid() {
            // For example, fileType "Cleanup" with hasNewVersion false and no URL is valid; with
            // hasNewVersion true and an empty md5 it is not.
            return !TextUtils.isEmpty(fileType)
                    && (!hasNewVersion || !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(md5));
        }

        public boolean hasNewVersion() {
            return hasNewVersion;
        }

        public String getBusinessType() {
            return businessType;
        }

        public String getFileType() {
            return fileType;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getMd5() {
            return md5;
        }

        @Override
        public String toString() {
            return "FileBean{businessType=" + businessType + ", fileType=" + fileType + ", versionCode=" + versionCode
                    + ", hasNewVersion=" + hasNewVersion + '}';
        }
    }

    /**
     * Temporary OSS credentials; the secrets are kept out of toString.
     */
    public static class CredentialBean {
        private String accessKeyId;
        private String accessKeySecret;
        private String bucketName;
        private String endPoint;
        private String token;

        public boolean isValid() {
            // parse stores "" for a missing field, so any field absent from the reply makes this
            // false.
            return !TextUtils.isEmpty(accessKeyId) && !TextUtils.isEmpty(accessKeySecret)
                    && !TextUtils.isEmpty(bucketName) && !TextUtils.isEmpty(endPoint) && !TextUtils.isEmpty(token);
        }

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getBucketName() {
            return bucketName;
        }

        public String getEndPoint() {
            return endPoint;
        }

        public String getToken() {
            return token;
        }

        @Override
        public String toString() {
            return "CredentialBean{bucketName=" + bucketName + ", endPoint=" + endPoint + '}';
        }
    }
}
