package app.transform;

import app.request.Request;

/**
 * Transforms a value in the context of a {@link Request}.
 */
public interface Transformer {

    /**
     * @param dataObject The value to transform.
     * @param request the request the value belongs to.
     * @return The transformed value.
     */
    public Object apply(Object dataObject, Request request);

}
