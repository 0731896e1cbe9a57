/*
 * Writes trading accounts to an XML file as a root element that wraps a trading-accounts element,
 * with one attribute-only account element per account. writeAccounts creates the serializer,
 * stores it in the shared field and opens the file, then calls writeAccount for each list entry
 * and for the extra account if one is given. writeAccount relies on that field, so calling it
 * alone before writeAccounts fails. The file is overwritten, not appended to.
 */
package unnamed;

import android.util.Xml;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.core.trading.TradingProviderInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class AccountXmlWriter
{
    public XmlSerializer serializer;
    
    public final void writeAccount(final VeldeFenTradingAccount veldeFenTradingAccount) throws IOException {
        serializer.startTag("", "account");
        // owner, accountToConnect and platform are emitted only when non-blank, while every other
        // attribute is written for each account.
        if (!StringUtils3.isBlank(veldeFenTradingAccount.getAccountAlias())) {
            serializer.attribute("", "owner", veldeFenTradingAccount.getAccountAlias());
        }
        serializer.attribute("", "username", veldeFenTradingAccount.getTradingUsername());
        // Live accounts get an empty password attribute; others store the password encrypted by
        // BlowfishCipher as a Base64 string.
        if (veldeFenTradingAccount.isLiveAccount()) {
            serializer.attribute("", "password", "");
        }
        else {
            final String encryptToBase64 = BlowfishCipher.encryptToBase64(null, veldeFenTradingAccount.getTradingPassword().getBytes());
            serializer.attribute("", "password", encryptToBase64);
        }
        final TradingProviderInfo provider = veldeFenTradingAccount.getProvider();
        serializer.attribute("", "provider", provider.getProviderName());
        serializer.attribute("", "type", Integer.toString(provider.getEnvironment()));
        final String notes = veldeFenTradingAccount.getNotes();
        String s;
        // Blank notes are written as an empty protocol attribute, so the attribute is present for
        // every account.
        if (StringUtils3.isBlank(notes)) {
            s = "";
        }
        else {
            s = notes;
        }
        serializer.attribute("", "protocol", s);
        serializer.attribute("", "default", String.valueOf(veldeFenTradingAccount.isAutoLogin()));
        if (!StringUtils3.isBlank(veldeFenTradingAccount.getAccountToConnect())) {
            serializer.attribute("", "accountToConnect", String.valueOf(veldeFenTradingAccount.getAccountToConnect()));
        }
        if (!StringUtils3.isBlank(veldeFenTradingAccount.getLabel())) {
            serializer.attribute("", "platform", veldeFenTradingAccount.getLabel());
        }
        // The accounts attribute holds the account's rank.
        serializer.attribute("", "accounts", String.valueOf(veldeFenTradingAccount.getRank()));
        serializer.endTag("", "account");
    }
    
    public final void writeAccounts(final File file, final List list, final VeldeFenTradingAccount veldeFenTradingAccount) throws IOException {
        FileWriter fileWriter = null;
        try {
            serializer = Xml.newSerializer();
            fileWriter = new FileWriter(file, false);
            serializer.setOutput((Writer)fileWriter);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "root");
            serializer.startTag("", "trading-accounts");
            final Iterator<VeldeFenTradingAccount> iterator = ((List<VeldeFenTradingAccount>)list).iterator();
            while (iterator.hasNext()) {
                this.writeAccount(iterator.next());
            }
            // The extra account is written after the list entries, so it appears last in the file.
            if (veldeFenTradingAccount != null) {
                this.writeAccount(veldeFenTradingAccount);
            }
            serializer.endTag("", "trading-accounts");
            serializer.endTag("", "root");
            serializer.endDocument();
        }
        catch (Throwable t) {
            // On failure the writer is flushed and closed, errors while closing are ignored, and
            // the original throwable is rethrown; the file may then hold a partial document.
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                }
                catch (Exception ex) {}
            }
            throw t;
        }
        try {
            fileWriter.flush();
            fileWriter.close();
        }
        catch (Exception ex2) {}
    }
}
