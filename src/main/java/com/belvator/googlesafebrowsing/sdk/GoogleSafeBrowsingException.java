/*
 * Checked exception carrying a GSBExceptionCodes value, or only a message such as for a non-JSON
 * response.
 */
package com.belvator.googlesafebrowsing.sdk;

/**
 * exception class carrying an error code from GSBExceptionCodes
 *
 */
public class GoogleSafeBrowsingException extends Exception {

    /**
     * Stays 0 when built by a constructor without an error code, so 0 means no code was given.
     */
    private int exceptionErrCode;

    public GoogleSafeBrowsingException(){
        super();
    }

    public GoogleSafeBrowsingException(int errorCode){
        super();
        exceptionErrCode = errorCode;
    }

    public GoogleSafeBrowsingException(int errorCode, String errorMessage) {
        super(errorMessage);
        exceptionErrCode = errorCode;
    }

    public GoogleSafeBrowsingException(String errorMessage) {
        super(errorMessage);
    }

    public int getExceptionErrCode(){
        return exceptionErrCode;
    }
}
