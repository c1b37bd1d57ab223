package com.elrorio.inet.mft.transport.web.common;

/**
 * The outcome of a web request that a view shows: the key of a localized success or error
 * message and the arguments of that message.
 */
public class ResponseResult {
    private String key;
    private Object[] params;
    /**
     * A fresh result counts as a success with no key and no parameters.
     */
    private boolean success = true;

    /**
     * The array is kept as given, not copied, so later changes to it show in the result.
     */
    public void setKey(String key, Object[] params, boolean success) {
        this.key = key;
        this.params = params;
        this.success = success;
    }

    /**
     * Through varargs, a call without arguments stores an empty array, not null.
     */
    public void setErrorKey(String key, Object... params) {
        setKey(key, params, false);
    }

    public void setSuccessKey(String key, Object... params) {
        setKey(key, params, true);
    }

    public String getKey() {
        return key;
    }

    public Object[] getParams() {
        return params;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isError() {
        return !success;
    }
}
