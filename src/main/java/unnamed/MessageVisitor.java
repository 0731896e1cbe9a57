/*
 * Declares one visit overload per push message type, so a handler receives each kind through the
 * matching method. The first overload takes a raw id and a type byte instead of a message object.
 */
package unnamed;

/**
 * Visitor over the push message types.
 */
public interface MessageVisitor {

    void visit(int wsId, byte wsType);
    void visit(ShortCodeMessage msg);
    void visit(Code44Message msg);
    void visit(WrappedRecord msg);
    void visit(DetailsMessage msg);
    void visit(ItemsMessage msg);
    void visit(CircularBuffer msg);
    void visit(SeriesBuffer msg);
    void visit(NamedListMessage msg);
    void visit(ChartUpdateResponse msg);
    void visit(AlertErrorResponse msg);
    void visit(MapObjectResponse mapObjectResponse);
    void visit(ConnectionEvent event);
    void visit(ItemArrayMessage alertEvent);
}
