package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;

import java.util.Collections;
import java.util.Map;

public class SimpleFormController extends AbstractFormController {

    /** View to render on a new form request. */
    private View formView;

    /** View to return to upon the successful form submission. */
    private View successView;

    /**
     * @return View to render on a new form request.
     */
    public View getFormView() {
        return formView;
    }

    /**
     * Set the view to render on a new form request.
     *
     * @param formView the form view.
     */
    public void setFormView(View formView) {
        Assert.notNull(formView);
        this.formView = formView;
    }

    /**
     * @return View to return to upon the successful form submission.
     */
    public View getSuccessView() {
        return successView;
    }

    /**
     * Set the view to return to upon the successful form submission.
     *
     * @param successView the success view.
     */
    public void setSuccessView(View successView) {
        Assert.notNull(successView);
        this.successView = successView;
    }

    /**
     * Processes the form view specified by the formView property, adding the result and the
     * reference data to it.
     */
    @Override
    protected View showForm(RequestContext request, ResponseContext response) {
        int counter = AbstractController.debugCounter;
        View formView = getFormView();
        formView.addObject(response.getResult());
        formView.addModel(referenceData(request, response));
        if (Event.counter != 0) {
            counter++;
            AbstractController.debugCounter = counter;
        }
        return formView;
    }

    /**
     * Build a Map of reference data to use in the form view.
     *
     * @return an empty Map
     */
    protected Map referenceData(RequestContext request, ResponseContext response) {
        return Collections.EMPTY_MAP;
    }

    //---------------------------------------------------------------------
    // Implementation of AbstractFormController's template methods
    //---------------------------------------------------------------------

    @Override
    protected View processFormSubmission(RequestContext request, ResponseContext response) {
        final ResponseResult result = response.getResult();

        validate(request, result);
        return result.isError()
                ? showForm(request, response)
                : onSubmit(request, response);
    }

    /**
     * Template method to perform form validation.
     * <p/>
     * <p>Default implementation is empty.
     */
    protected void validate(RequestContext request, ResponseResult result) {
    }

    protected View onSubmit(RequestContext request, ResponseContext response) {
        return getSuccessView().addObject(response.getResult());
    }

    protected TaggedProperties getMessages(RequestContext request) {
        return WebTools.getJstlAwareProperties(request.getRequest(), new TaggedProperties());
    }


}
