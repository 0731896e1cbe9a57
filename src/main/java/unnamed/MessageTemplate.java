/*
 * Pairs a message type with a template whose placeholders are filled in by formatMessage.
 */
package unnamed;

public class MessageTemplate
{
    public int type;
    public String template;

    public MessageTemplate(int type, String template)
    {
        this.type = type;
        this.template = template;
    }

    public String formatMessage(String contactSupport, String tradingDesk)
    {
        String message = template;

        // String.replace swaps every occurrence literally; a null argument throws
        // NullPointerException.
        message = message.replace("<CONTACT_SUPPORT>", contactSupport);

        message = message.replace("<TRADING_DESK>", tradingDesk);

        return message;
    }
}
