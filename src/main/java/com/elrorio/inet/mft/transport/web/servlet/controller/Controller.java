package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.View;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles a web request and gives the view that answers it.
 */
public interface Controller {

    /**
     * Any exception passes on to the caller.
     */
    View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
