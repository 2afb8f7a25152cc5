/*
 * Records the result of the pre-login check: a status code, a masked phone number and the carrier,
 * which the constructor turns from a two-letter string into one of four int constants.
 */
package cn.m4399.login.union.api;

import androidx.annotation.NonNull;

/**
 * The current pre login status of UI SDK.
 */
public class PreLoginStatus {

    public static final int Mobile = 0;
    public static final int Unicom = 1;
    public static final int Telecom = 2;
    public static final int Other = 3;

    public final long code;
    public final String desensitisedPhone;
    public final int operatorType;

    public PreLoginStatus(long code,String operatorType,String desensitisedPhone) {
        this.code = code;
        this.desensitisedPhone = desensitisedPhone;
        this.operatorType = toOperatorCode(operatorType);
    }

    /**
     * Matching is exact and case-sensitive: "CU" gives Unicom (1), while "cu", null or any unknown
     * string gives Other (3). Calling equals on the literal keeps a null operator from throwing.
     */
    public static int toOperatorCode(String operator) {
        if ("CM".equals(operator)) {
            return Mobile;
        } else if ("CU".equals(operator)) {
            return Unicom;
        } else if ("CT".equals(operator)) {
            return Telecom;
        }
        return Other;
    }

    /**
     * The code of the status pre-handled.
     *
     * @see Code
     */
    public long code() {
        return code;
    }


    public String desensitisedPhone() {
        return desensitisedPhone;
    }

    public int operatorType() {
        return operatorType;
    }

    @NonNull
    @Override
    public String toString() {
        // operatorType is printed as its int, for example 2 for Telecom, not as the carrier
        // string.
        final StringBuilder sb = new StringBuilder("PreLoginStatus{");
        sb.append("code=").append(code);
        sb.append(", operatorType=").append(operatorType);
        sb.append(", desensitisedPhone='").append(desensitisedPhone).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
