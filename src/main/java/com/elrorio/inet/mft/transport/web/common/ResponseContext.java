package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletResponse;

/**
 * The response side of a web request: the servlet response and the result that the view of the
 * request shows.
 */
public class ResponseContext {
    private final HttpServletResponse response;
    /**
     * Starts with an empty, successful result, so getResult never returns null. setResult refuses
     * null to keep that rule.
     */
    private ResponseResult result = new ResponseResult();

    public ResponseContext(HttpServletResponse response) {
        Assert.notNull(response);
        this.response = response;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public ResponseResult getResult() {
        return result;
    }

    public void setResult(ResponseResult result) {
        Assert.notNull(result);
        this.result = result;
    }
}
