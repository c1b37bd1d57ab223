/*
 * Presents a parsed multipart request through the servlet request interface. Parameter lookups are
 * answered only from the supplied parameter map, never from the wrapped request, and file lookups
 * come from the supplied file map. Both maps are keyed by field name, with String[] and
 * MultipartFile[] values, and are held as unmodifiable views, so callers cannot change them
 * through this wrapper.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Default implementation of {@link MultipartHttpServletRequest}. Needs to be initialised with its
 * delegate request, a {@link Map} of request parameters and a {@link Map} of {@link MultipartFile multipart files}.
 * 
 */

public class DefaultMultipartHttpServletRequest extends HttpServletRequestWrapper implements MultipartHttpServletRequest {

    private Map parameters;
    private Map multipartFiles;

    
    public DefaultMultipartHttpServletRequest(HttpServletRequest request, Map parameters, Map multipartFiles) {
        super(request);
        this.parameters = Collections.unmodifiableMap(parameters);
        this.multipartFiles = Collections.unmodifiableMap(multipartFiles);
    }


    /**
     * Returns the first value for the name, or null when the name is missing or maps to an empty
     * array.
     */
    public String getParameter(String name) {
        String[] values = getParameterValues(name);
        return (values != null && values.length > 0 ? values[0] : null);
    }
    
    public Map getParameterMap() {
        return Collections.unmodifiableMap(parameters);
    }
    
    public Enumeration getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    /**
     * The stored value must be a String[], otherwise the cast throws ClassCastException; a missing
     * name gives null.
     */
    public String[] getParameterValues(String name) {
        return (String[]) parameters.get(name);
    }

    
    public Iterator getFieldNames() {
        return multipartFiles.keySet().iterator();
    }
    
    public MultipartFile getFile(String name) {
        MultipartFile[] values = getFileValues(name);
        return (values != null && values.length > 0 ? values[0] : null);
    }

    public MultipartFile[] getFileValues(String name) {
        return (MultipartFile[]) multipartFiles.get(name);
    }

    /**
     * Builds a new map from each field name to the same MultipartFile arrays held here; the arrays
     * themselves are not copied.
     */
    public Map getFileMap() {
        Map fileMap = new HashMap();

        Iterator fieldNames = getFieldNames();
        while (fieldNames.hasNext()) {
            String name = (String) fieldNames.next();
            fileMap.put(name, getFileValues(name));
        }
        return Collections.unmodifiableMap(fileMap);
    }
}
