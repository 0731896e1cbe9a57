package unnamed;

/**
 * Continuation that also receives an InvocationResult through onResponse.
 */
public interface Responder extends Continuation {

    /**
     * Called with a response.
     * 
     * @param response the response
     */
    public void onResponse(InvocationResult response);

}
