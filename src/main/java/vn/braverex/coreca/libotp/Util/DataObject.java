/*
 * Holds the six string fields of one token as a plain bean. It offers a no-argument constructor
 * with setters for building it field by field, a full constructor, and getters for reading the
 * fields back. No field is checked, so any of them may be null.
 */
package vn.braverex.coreca.libotp.Util;

/**
 * One token of a user for one service; Gson turns it into the tokenData sent to the service.
 */
public class DataObject {
    private String userId;
    private String tokenId;
    private String keyValue;
    private String serviceId;
    private String timestepOTP;
    private String fingerprint;

    /**
     * Leaves every field null until the setters run.
     */
    public DataObject() {
    }

    /**
     * Arguments go to the fields in the order listed, and all are strings, so swapping two
     * arguments still compiles.
     */
    public DataObject(String userId, String tokenId, String keyValue, String serviceId,
                      String timestepOTP, String fingerprint) {
        this.userId = userId;
        this.tokenId = tokenId;
        this.keyValue = keyValue;
        this.serviceId = serviceId;
        this.timestepOTP = timestepOTP;
        this.fingerprint = fingerprint;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getTimestepOTP() {
        return timestepOTP;
    }

    public void setTimestepOTP(String timestepOTP) {
        this.timestepOTP = timestepOTP;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    @Override
    public String toString() {
        // keyValue is left out of this text, so logging a token with toString does not print its
        // key.
        return "DataObject{userId=" + userId + ", tokenId=" + tokenId + ", serviceId=" + serviceId
                + ", timestepOTP=" + timestepOTP + ", fingerprint=" + fingerprint + "}";
    }
}
