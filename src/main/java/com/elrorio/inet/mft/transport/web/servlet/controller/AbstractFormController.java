/*
 * Splits controller requests into form display and form submission. A request judged a submission,
 * POST by default, goes to processFormSubmission; any other request goes to showNewForm, which by
 * default delegates to showForm. Subclasses supply both abstract steps and may override
 * isFormSubmission or showNewForm.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.event.Event;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractFormController extends AbstractController {
    protected AbstractFormController() {
        // Zero makes applyCacheSeconds send the no-cache headers, so form pages are not cached.
        setCacheSeconds(0);
    }

    public View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        boolean debugCurrent = AbstractController.debugCounter != 0;
        RequestContext requestContext = new RequestContext(request);
        ResponseContext responseContext = new ResponseContext(response);
        if (isFormSubmission(requestContext)) {
            return processFormSubmission(requestContext, responseContext);
        }
        View view = showNewForm(requestContext, responseContext);
        // Only the display path counts; a submission returns before reaching this check.
        if (debugCurrent) {
            ++Event.debugCounter;
        }
        return view;
    }

    protected abstract View showForm(RequestContext context, ResponseContext responseContext);

    protected abstract View processFormSubmission(RequestContext context, ResponseContext responseContext);

    protected View showNewForm(RequestContext context, ResponseContext responseContext) {
        return this.showForm(context, responseContext);
    }

    protected boolean isFormSubmission(RequestContext context) {
        return this.isPostMethod(context.getRequest());
    }
}
