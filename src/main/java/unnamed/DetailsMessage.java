package unnamed;

/**
 * The streaming server's details answer (message type 35) to a request: the request id and the
 * four texts that follow it, in wire order.
 */
public class DetailsMessage extends TypedCode {
    public final int requestId;
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;

    public DetailsMessage(int requestId, String first, String second, String third, String fourth) {
        super((byte) 35);
        this.requestId = requestId;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
