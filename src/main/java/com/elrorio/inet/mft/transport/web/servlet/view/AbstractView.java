/*
 * Base for views that hold a model map and a content type. Values added without a name are keyed
 * by their class name, and subclasses decide how rendering uses the model.
 * setModelAsRequestAttributes copies the model into request attributes for views that dispatch to
 * another resource. The content type starts at DEFAULT_CONTENT_TYPE until a subclass constructor
 * replaces it.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractView implements View {

    protected static final String DEFAULT_CONTENT_TYPE = decodeString(decodeChars(""));

    private Map model;
    private String contentType;
    public static boolean earlyExit = false;

    protected AbstractView() {
        this(new HashMap());
    }

    /**
     * setModel stores the given map itself, so later changes made by the caller through that map
     * reach this view's model. Both setters assert their argument.
     */
    protected AbstractView(Map model) {
        setModel(model);
        setContentType(DEFAULT_CONTENT_TYPE);
    }

    @Override
    public View addObject(String name, Object o) {
        // A later value under the same name replaces the earlier one.
        model.put(name, o);
        return this;
    }

    @Override
    public View addObject(Object o) {
        Assert.notNull(o);
        // An empty Collection is skipped and never takes a key, while a non-empty one is stored
        // like any other object.
        if (!(o instanceof Collection) || !((Collection) o).isEmpty()) {
            addObject(getValueKey(o), o);
        }
        return this;
    }

    @Override
    public View addModel(Map map) {
        // Entries in the given map replace model entries that have the same key.
        model.putAll(map);
        return this;
    }

    public Map getModel() {
        return model;
    }

    public void setModel(Map model) {
        Assert.notNull(model);
        this.model = model;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        Assert.isValidString(contentType);
        this.contentType = contentType;
    }

    protected void setModelAsRequestAttributes(HttpServletRequest request) {
        final boolean earlyExit = AbstractView.earlyExit;
        final Set modelEntries = model.entrySet();
        for (Iterator iterator = modelEntries.iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            // A null model value removes the attribute rather than setting it, so a value left by
            // earlier processing of the same request does not stay visible.
            if (value != null) {
                request.setAttribute(key, value);
                if(earlyExit)
                 request.removeAttribute(key);
            } else {
                request.removeAttribute(key);
            }
            if(earlyExit)
                break;
        }
    }

    /**
     * A new RequestContext is built around the request on each call.
     */
    protected RequestContext createRequestContext(HttpServletRequest request) {
        return new RequestContext(request);
    }

    private String getValueKey(Object value) {
        Class clazz = value.getClass();
        if (clazz.isArray()) {
            return getValueKey(clazz.getComponentType());
        }
        // For class a.b.Outer$Inner, getSimpleName gives "Outer.Inner", and lowercasing the first
        // character gives the key "outer.Inner".
        StringBuffer valueKey = new StringBuffer(getSimpleName(clazz));
        valueKey.setCharAt(0, Character.toLowerCase(valueKey.charAt(0)));
        return valueKey.toString();
    }

    private String getSimpleName(Class clazz) {
        String name = clazz.getName();
        return name.substring(name.lastIndexOf('.') + 1).replace('$', '.');
    }

    // Restores an encoded string constant.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed here with 0x54, then with key 49 in decodeString.
            chars[0] ^= 0x54;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Position modulo 5 picks the key, so position 1 uses 67. The result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
