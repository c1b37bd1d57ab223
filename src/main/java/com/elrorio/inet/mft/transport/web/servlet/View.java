package com.elrorio.inet.mft.transport.web.servlet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A page or other answer that a web request renders, with the model objects it shows.
 */
public interface View {

    View addObject(String name, Object o);

    View addObject(Object o);

    View addModel(Map map);

    void render(HttpServletRequest request, HttpServletResponse response);
}
