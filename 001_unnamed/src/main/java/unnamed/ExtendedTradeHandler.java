package unnamed;

public interface ExtendedTradeHandler extends BaseFunction
{
}
