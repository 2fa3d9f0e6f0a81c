/*
 * Parses an authorization server's JSON reply into a status code and a DataBean of storage-access
 * fields, and checks whether the reply can be used. parse fills a new object from the text.
 * isValid then accepts it only when the code is zero and both key fields are present. The getters
 * and setters only hold the values. The class is marked deprecated.
 */
package com.talletia.sdk.cleanup.core.module.rules;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 *
 * 接口用于OSS鉴权；
 *
 */
@Deprecated
public class AuthenticateResponse {
    /**
     * 授权服务器返回状态码
     */
    private int code;
    /**
     * 授权服务器返回鉴权信息数据：access key id, secret and oss end point;
     */
    private DataBean data;

    /**
     * Returns null when the text is not valid JSON, when any read fails, or when there is no
     * "data" key. A missing "code" leaves the code at 0, which isValid counts as success. For
     * example, {"code":0,"data":{"accessKeyId":"a","accessKeySecret":"b"}} gives code 0 with id
     * and secret set, and endPoint and bucketName left null.
     */
    public static AuthenticateResponse parse(String string) {
        try {
            AuthenticateResponse response = new AuthenticateResponse();
            JSONObject json = new JSONObject(string);

            if (json.has("code")) {
                response.setCode(json.getInt("code"));
            }
            if (json.has("data")) {
                DataBean data = new DataBean();
                // getString returns the JSON text for a nested object as well as for a plain
                // string, so "data" may arrive either way before it is parsed again here.
                String dataString = json.getString("data");
                JSONObject jsonObject = new JSONObject(dataString);
                if (jsonObject.has("accessKeyId")) {
                    data.setAccessKeyId(jsonObject.getString("accessKeyId"));
                }
                if (jsonObject.has("accessKeySecret")) {
                    data.setAccessKeySecret(jsonObject.getString("accessKeySecret"));
                }
                if (jsonObject.has("endPoint")) {
                    data.setEndPoint(jsonObject.getString("endPoint"));
                }
                if (jsonObject.has("bucketName")) {
                    data.setBucketName(jsonObject.getString("bucketName"));
                }
                response.setData(data);
                return response;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls getData() without a null check, so it relies on data being set, as parse ensures for
     * every object it returns. endPoint and bucketName play no part in the result.
     */
    public boolean isValid() {
        if (getCode() != 0) {
            return false;
        }
        if (TextUtils.isEmpty(getData().getAccessKeyId())) {
            return false;
        }
        if (TextUtils.isEmpty(getData().getAccessKeySecret())) {
            return false;
        }
        return true;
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

    @Override
    public String toString() {
        return "AuthenticateResponse{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }

    public static class DataBean {
        private String accessKeyId;
        private String endPoint;
        private String bucketName;
        private String accessKeySecret;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public void setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
        }

        public String getEndPoint() {
            return endPoint;
        }

        public void setEndPoint(String endPoint) {
            this.endPoint = endPoint;
        }

        public String getBucketName() {
            return bucketName;
        }

        public void setBucketName(String bucketName) {
            this.bucketName = bucketName;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public void setAccessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "accessKeyId='" + accessKeyId + '\'' +
                    ", endPoint='" + endPoint + '\'' +
                    ", bucketName='" + bucketName + '\'' +
                    ", accessKeySecret='" + accessKeySecret + '\'' +
                    '}';
        }
    }
}
