/*
 * Adds a cancel path to form handling. Any request carrying the cancel parameter counts as a
 * submission, and processFormSubmission answers it with the configured cancel view instead of the
 * normal submission handling in SimpleFormController. The parameter name defaults to PARAM_CANCEL.
 * setCancelView must be called before a cancel arrives, or onCancel fails its assertion with
 * cancelViewError.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

public class CancellableFormController extends SimpleFormController {
    private static final String cancelViewError;
    private static final String PARAM_CANCEL;
    /**
     * Returned for every cancelled submission; it stays null until setCancelView is called, which
     * rejects null.
     */
    private View cancelView;
    private String cancelParam;

    static {
        cancelViewError = decode(xorChars(""));
        PARAM_CANCEL = decode(xorChars(""));
    }

    public CancellableFormController() {
        setCancelParam(PARAM_CANCEL);
    }

    public View getCancelView() {
        return cancelView;
    }

    public void setCancelView(View view) {
        Assert.notNull(view);
        cancelView = view;
    }

    public String getCancelParam() {
        return cancelParam;
    }

    /**
     * Protected, so only subclasses can rename the parameter; the name is checked with
     * Assert.isValidString before it is stored.
     */
    protected void setCancelParam(String name) {
        Assert.isValidString(name);
        cancelParam = name;
    }

    @Override
    protected View processFormSubmission(RequestContext context, ResponseContext responseContext) {
        // Cancel is checked first, so a request that carries both the cancel parameter and
        // submitted data is treated as a cancel.
        if (isCancel(context)) {
            return onCancel(context, responseContext);
        }
        return super.processFormSubmission(context, responseContext);
    }

    @Override
    protected boolean isFormSubmission(RequestContext context) {
        // Lets a GET that carries the cancel parameter reach processFormSubmission as well, not
        // only POSTs.
        return super.isFormSubmission(context) || isCancel(context);
    }

    protected View onCancel(RequestContext context, ResponseContext responseContext) {
        View view = getCancelView();
        Assert.notNull(view, cancelViewError);
        return view;
    }

    /**
     * Presence is all that counts: a parameter with an empty value still cancels, and only an
     * absent one, returned as null, does not.
     */
    private boolean isCancel(RequestContext context) {
        String cancel = context.getParameter(getCancelParam());
        return cancel != null;
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'p';
        }
        return chars;
    }

    private static String decode(char[] elements) {
        int n = elements.length;
        char ch;
        for (int i = 0; n > i; ++i) {
            ch = elements[i];
            int n2 = 0;
            switch (i % 5) {
                case 0: {
                    n2 = 19;
                    break;
                }
                case 1: {
                    n2 = 9;
                    break;
                }
                case 2: {
                    n2 = 92;
                    break;
                }
                case 3: {
                    n2 = 37;
                    break;
                }
                default: {
                    n2 = 112;
                    break;
                }
            }
            elements[i] = (char) (ch ^ n2);
        }
        return new String(elements).intern();
    }
}
