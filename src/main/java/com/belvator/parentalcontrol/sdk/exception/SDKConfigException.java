/*
 * Checked exception for configuration errors that can carry an integer code next to its message.
 */
package com.belvator.parentalcontrol.sdk.exception;

public class SDKConfigException extends Exception {

    /**
     * Set only by the code-and-message constructor; every other constructor leaves it at 0, so
     * getExceptionErrCode returns 0 for them.
     */
    private int exceptionErrCode;

    public SDKConfigException() {
        super();
    }

    public SDKConfigException(int exceptionErrCode, String message) {
        super(message);
        this.exceptionErrCode = exceptionErrCode;
    }

    public SDKConfigException(String message) {
        super(message);
    }

    public SDKConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public SDKConfigException(Throwable cause) {
        super(cause);
    }

    public int getExceptionErrCode() {
        return exceptionErrCode;
    }

}
