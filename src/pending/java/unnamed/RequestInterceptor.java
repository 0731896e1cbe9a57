/*
 * An interceptor step that has the request context prepare the request with the authenticator. It
 * counts any method other than GET as having a body, then proceeds with the request, context and
 * timeout.
 */
package unnamed;

public final class RequestInterceptor implements ChartFactory {
    public final HttpClientConfig authenticator;

    public RequestInterceptor(HttpClientConfig authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public HttpResponse2 buildChart(ChartFactory.ChartRequest chain) {
        // The chain must be a RealInterceptorChain, or this cast throws a ClassCastException.
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        HttpRequest2 request = realChain.getRequest();
        ChainRequestContext input = realChain.getRequestContext();
        boolean body = !request.getMethod().equals("GET");
        return realChain.proceed(request, input, input.prepareRequest(authenticator, chain, body), input.getTimeout());
    }
}
