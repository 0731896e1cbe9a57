/*
 * Defines hooks for each stage of an OkHttp call: start, DNS lookup, connecting, TLS, acquiring
 * and releasing a connection, writing the request, reading the response, and the final end or
 * failure. Every method has an empty body, so a subclass overrides only the events it needs. NO_OP
 * is a shared instance that reacts to nothing. createFactory wraps one listener in an
 * EventListenerFactory that hands that same instance to every call, so any state the listener
 * keeps is shared across all calls.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public abstract class EventListener2
{
    /**
     * An anonymous subclass is needed because the class is abstract; it inherits every empty hook.
     */
    public static final EventListener2 NO_OP = new EventListener2() {};

    /**
     * The returned factory ignores the Call it is given and always returns the listener passed
     * here.
     */
    public static EventListenerFactory createFactory(final EventListener2 listener)
    {
        return new EventListenerFactory()
        {
            @Override
            public EventListener2 create(final Call call)
            {
                return listener;
            }
        };
    }

    public void onCallStart(final Call call)
    {
    }

    public void onDnsStart(final Call call, final String domainName)
    {
    }

    public void onDnsEnd(final Call call, final String domainName, final List inetAddressList)
    {
    }

    public void onConnectStart(final Call call, final InetSocketAddress inetSocketAddress, final Proxy proxy)
    {
    }

    public void onSecureConnectStart(final Call call)
    {
    }

    public void onSecureConnectEnd(final Call call, final Handshake handshake)
    {
    }

    public void onConnectEnd(final Call call, final InetSocketAddress inetSocketAddress, final Proxy proxy, final Protocol protocol)
    {
    }

    public void onConnectFailed(final Call call, final InetSocketAddress inetSocketAddress, final Proxy proxy, final Protocol protocol, final IOException e)
    {
    }

    public void onConnectionAcquired(final Call call, final Connection connection)
    {
    }

    public void onConnectionReleased(final Call call, final Connection connection)
    {
    }

    public void onRequestHeadersStart(final Call call)
    {
    }

    public void onRequestHeadersEnd(final Call call, final Request request)
    {
    }

    public void onRequestBodyStart(final Call call)
    {
    }

    public void onRequestBodyEnd(final Call call, final long bytesWritten)
    {
    }

    public void onResponseHeadersStart(final Call call)
    {
    }

    public void onResponseHeadersEnd(final Call call, final Response response)
    {
    }

    public void onResponseBodyStart(final Call call)
    {
    }

    public void onResponseBodyEnd(final Call call, final long bytesRead)
    {
    }

    public void onCallEnd(final Call call)
    {
    }

    public void onCallFailed(final Call call, final IOException ioe)
    {
    }

    /**
     * Supplies the listener for a given call; the factory from createFactory returns one fixed
     * instance.
     */
    public interface EventListenerFactory
    {
        EventListener2 create(Call call);
    }
}
