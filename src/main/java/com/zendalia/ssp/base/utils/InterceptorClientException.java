/*
 * Exception carrying a numeric error code whose message comes from a fixed table indexed by that
 * code, optionally followed by a colon and extra result text; toString renders both the code and
 * the message.
 */
package com.zendalia.ssp.base.utils;

public class InterceptorClientException extends Exception {

    private int errorCode;
    private static final long serialVersionUID = 4606199052450172231L;

    /**
     * Indexed directly by the code passed to the constructor, so valid codes are 0 to 4 and
     * anything else throws ArrayIndexOutOfBoundsException; the public constants map onto entries 1
     * to 4.
     */
    private static final String[] errorMsg = {
            "success",// 0
            "用户参数中包含了不允许带有的参数",// 1
            "返回的加密结果是非法的",// 2
            "过期的返回结果",// 3
            "获取的返回结果有误", // 4
            };

    private final String resultMsg;

    /** 用户参数中包含了不允许带有的参数 */
    public static final int EXCEPTION_FORBIDDEN_TOKEN = 1;
    /** 返回的加密结果是非法的 */
    public static final int EXCEPTION_ERROR_ENCODE = 2;

    /** 过期的返回结果 */
    public static final int EXCEPTION_OVER_TIME = 3;

    /** 获取的返回结果有误 */
    public static final int EXCEPTION_REQUEST_ERROR = 4;

    public InterceptorClientException(int code) {
        this(code, "");
    }

    public InterceptorClientException(int code, String resultMsg) {
        // Example: code 3 with "abc" gives the table entry at index 3 followed by ":abc"; a null
        // or empty resultMsg adds nothing after the table entry.
        super(errorMsg[code]
                + (isEmpty(resultMsg) ? "" : (":" + resultMsg)));
        this.errorCode = code;
        this.resultMsg = resultMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{code: ").append(errorCode).append(", message:")
                .append(getMessage()).append("}");
        return sb.toString();
    }

    public static boolean isEmpty(Object object) {
        return object == null || "".equals(object);
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
