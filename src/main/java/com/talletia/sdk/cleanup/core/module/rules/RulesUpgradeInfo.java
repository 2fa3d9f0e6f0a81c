/*
 * Turns the rules server's upgrade-check reply into objects: a status code and message, whether a
 * newer rule package exists, its download address and md5, and temporary storage credentials.
 * parse walks three levels, the top object, its "data" object and the "credential" object inside
 * it, using the key names in Protocol. It sets only the fields whose keys appear. Absent fields
 * keep Java defaults (0, false, null), so callers must check them before use;
 * CredentialBean.isValid is the check offered for the credential.
 */
package com.talletia.sdk.cleanup.core.module.rules;

import android.text.TextUtils;

import org.json.JSONObject;

public class RulesUpgradeInfo {
    /**
     * JSON key names read by parse; changing one here changes which field of the server reply
     * parse looks for.
     */
    interface Protocol {
        String CODE = "code";
        String MESSAGE = "message";
        String DATA = "data";
        String HAS_NEW_VERSION = "hasNewVersion";
        String CREDENTIAL = "credential";
        String DOWNLOAD_URL = "downloadUrl";
        String MD5 = "md5";

        String ACCESS_KEY_ID = "accessKeyId";
        String ACCESS_KEY_SECRET = "accessKeySecret";
        String BUCKET_NAME = "bucketName";
        String END_POINT = "endPoint";
        String EXPIRE = "expire";
        String SECURITY_TOKEN = "securityToken";
    }

    /**
     * 授权服务器返回状态码
     */
    private int code;
    /**
     * 授权服务器返回鉴权信息数据：access key id, secret and oss end point;
     */
    private DataBean data;
    /**
     * 授权服务器返回检测信息；
     */
    private String message;

    /**
     * Returns null when there is no "data" key or on any parsing failure, such as malformed JSON,
     * a non-integer code or a non-boolean hasNewVersion. Otherwise the result always has data set,
     * though credential may be null. For example,
     * {"code":0,"data":{"hasNewVersion":true,"downloadUrl":"u","md5":"m"}} gives code 0, a null
     * message, hasNewVersion true and no credential.
     */
    public static RulesUpgradeInfo parse(String string) {
        try {
            RulesUpgradeInfo response = new RulesUpgradeInfo();
            JSONObject json = new JSONObject(string);

            if (json.has(Protocol.CODE)) {
                response.setCode(json.getInt(Protocol.CODE));
            }
            if (json.has(Protocol.MESSAGE)) {
                response.setMessage(json.getString(Protocol.MESSAGE));
            }
            if (json.has(Protocol.DATA)) {
                DataBean data = new DataBean();
                // getString returns the JSON text for a nested object too, so "data" is accepted
                // either as an object or as a string holding JSON; the credential below is read
                // the same way.
                String dataString = json.getString(Protocol.DATA);

                JSONObject dataJson = new JSONObject(dataString);
                // When this key is absent, hasNewVersion stays false, which reads the same as the
                // server reporting nothing newer.
                if (dataJson.has(Protocol.HAS_NEW_VERSION)) {
                    data.setHasNewVersion(dataJson.getBoolean(Protocol.HAS_NEW_VERSION));
                }
                if (dataJson.has(Protocol.DOWNLOAD_URL)) {
                    data.setDownloadUrl(dataJson.getString(Protocol.DOWNLOAD_URL));
                }
                if (dataJson.has(Protocol.MD5)) {
                    data.setMd5(dataJson.getString(Protocol.MD5));
                }
                if (dataJson.has(Protocol.CREDENTIAL)) {
                    String credentialString = dataJson.getString(Protocol.CREDENTIAL);
                    // A credential value that is not valid JSON throws here, which makes the whole
                    // parse return null rather than just dropping the credential.
                    JSONObject credentialJson = new JSONObject(credentialString);
                    DataBean.CredentialBean credential = new DataBean.CredentialBean();
                    if (credentialJson.has(Protocol.ACCESS_KEY_ID)) {
                        credential.setAccessKeyId(credentialJson.getString(Protocol.ACCESS_KEY_ID));
                    }
                    if (credentialJson.has(Protocol.ACCESS_KEY_SECRET)) {
                        credential.setAccessKeySecret(credentialJson.getString(Protocol.ACCESS_KEY_SECRET));
                    }
                    if (credentialJson.has(Protocol.BUCKET_NAME)) {
                        credential.setBucketName(credentialJson.getString(Protocol.BUCKET_NAME));
                    }
                    if (credentialJson.has(Protocol.END_POINT)) {
                        credential.setEndPoint(credentialJson.getString(Protocol.END_POINT));
                    }
                    // expire is kept as raw text; nothing here converts or compares it.
                    if (credentialJson.has(Protocol.EXPIRE)) {
                        credential.setExpire(credentialJson.getString(Protocol.EXPIRE));
                    }
                    if (credentialJson.has(Protocol.SECURITY_TOKEN)) {
                        credential.setToken(credentialJson.getString(Protocol.SECURITY_TOKEN));
                    }
                    data.setCredential(credential);
                }
                // parse never sets versionCode, so it stays null unless a caller sets it.
                response.setData(data);
                return response;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "RulesUpgradeInfo{" +
                "code=" + code +
                ", data=" + data +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * The data part of the reply. credential is null when the reply has no credential key, and
     * versionCode is filled only through its setter.
     */
    public static class DataBean {
        /** 是否有新版本升级，false-无 true-有*/
        private boolean hasNewVersion;
        private CredentialBean credential;
        /** 新版规则包外网下载地址*/
        private String downloadUrl;
        /** 新版规则包版本*/
        private String versionCode;
        /** 新版规则包md5 值*/
        private String md5;

        public boolean isHasNewVersion() {
            return hasNewVersion;
        }

        public void setHasNewVersion(boolean hasNewVersion) {
            this.hasNewVersion = hasNewVersion;
        }

        public CredentialBean getCredential() {
            return credential;
        }

        public void setCredential(CredentialBean credential) {
            this.credential = credential;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "hasNewVersion=" + hasNewVersion +
                    ", credential=" + credential +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", versionCode='" + versionCode + '\'' +
                    ", md5='" + md5 + '\'' +
                    '}';
        }

        /**
         * Temporary access credential from the reply. The token field is read from the
         * securityToken key, not from a key named token.
         */
        public static class CredentialBean {
            /** 临时账号访问密钥id*/
            private String accessKeyId;
            /** 临时账号访问密钥secret*/
            private String accessKeySecret;
            /** 外网下载 oss 桶名*/
            private String bucketName;
            /** 外网下载 oss 桶访问地址*/
            private String endPoint;
            /** 密钥过期时间*/
            private String expire;
            /** 外网下载 oss token*/
            private String token;

            /**
             * True only when the id, secret, bucket, endpoint and token are all non-null and
             * non-empty. expire plays no part in the result.
             */
            public boolean isValid() {
                return !TextUtils.isEmpty(accessKeyId) && !TextUtils.isEmpty(accessKeySecret) &&
                        !TextUtils.isEmpty(bucketName) && !TextUtils.isEmpty(endPoint) &&
                        !TextUtils.isEmpty(token);
            }

            public String getAccessKeyId() {
                return accessKeyId;
            }

            public void setAccessKeyId(String accessKeyId) {
                this.accessKeyId = accessKeyId;
            }

            public String getAccessKeySecret() {
                return accessKeySecret;
            }

            public void setAccessKeySecret(String accessKeySecret) {
                this.accessKeySecret = accessKeySecret;
            }

            public String getBucketName() {
                return bucketName;
            }

            public void setBucketName(String bucketName) {
                this.bucketName = bucketName;
            }

            public String getEndPoint() {
                return endPoint;
            }

            public void setEndPoint(String endPoint) {
                this.endPoint = endPoint;
            }

            public String getExpire() {
                return expire;
            }

            public void setExpire(String expire) {
                this.expire = expire;
            }

            public String getToken() {
                return token;
            }

            public void setToken(String token) {
                this.token = token;
            }

            /**
             * Prints the id, bucket, endpoint and expire; the secret and token are left out of the
             * text.
             */
            @Override
            public String toString() {
                return "CredentialBean{" +
                        "accessKeyId='" + accessKeyId + '\'' +
                        ", bucketName='" + bucketName + '\'' +
                        ", endPoint='" + endPoint + '\'' +
                        ", expire='" + expire + '\'' +
                        '}';
            }
        }
    }
}
