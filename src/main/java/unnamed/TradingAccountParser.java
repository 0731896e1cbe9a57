/*
 * Parses trading accounts from an XML stream of root, trading-accounts and account elements, using
 * Android's SAX element helpers. buildRootElement attaches a listener that validates each
 * account's attributes and decodes its password. When the provider is known, the listener adds a
 * trading account to accounts. parseAccounts runs the parse and returns that same list, so
 * repeated calls on one parser append to earlier results.
 */
package unnamed;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.core.trading.TradingProviderInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TradingAccountParser {

    public final TradingLookup factory;
    public final VeldeFenTradingAccount.TYPE type;
    /**
     * Filled by the account listener and never cleared.
     */
    public final List accounts;

    public TradingAccountParser(TradingLookup factory, VeldeFenTradingAccount.TYPE type) {
        this.factory = factory;
        this.type = type;
        this.accounts = new ArrayList();
    }

    /**
     * Builds a fresh element tree on each call; only account elements under trading-accounts under
     * the root get a listener, so accounts placed elsewhere are ignored.
     */
    public final RootElement buildRootElement() {
        RootElement root = new RootElement("root");
        Element tradingAccountsElement = root.getChild("trading-accounts");
        Element accElement = tradingAccountsElement.getChild("account");

        accElement.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attr) {
                final String owner = attr.getValue("owner");
                StringUtils3.isBlank(owner);

                // A missing or blank username, provider, type or default attribute skips the
                // account without any error; the owner may be blank.
                final String username = attr.getValue("username");

                if (StringUtils3.isBlank(username)) {
                    return;
                }

                final String provider = attr.getValue("provider");

                if (StringUtils3.isBlank(provider)) {
                    return;
                }

                String tmp = attr.getValue("type");

                if (StringUtils3.isBlank(tmp)) {
                    return;
                }

                // A non-numeric type skips the account.
                final int type;
                try {
                    type = Integer.parseInt(tmp);
                } catch (Exception e) {
                    return;
                }

                // Type 1 needs no password and keeps it null; every other type must supply one, so
                // a type 2 account with no password attribute is skipped.
                String password = null;
                if (type != 1) {
                    password = attr.getValue("password");
                    if (StringUtils3.isBlank(password)) {
                        return;
                    }
                }

                // protocol is optional; it becomes the account's notes and defaults to an empty
                // string.
                String notes = attr.getValue("protocol");
                if (StringUtils3.isBlank(notes)) {
                    notes = "";
                }

                String def = attr.getValue("default");

                if (StringUtils3.isBlank(def)) {
                    return;
                }

                // The stored password is Base64 text that BlowfishCipher decrypts and that is then
                // read as UTF-8; a null or empty result skips the account.
                if (password != null) {
                    byte[] decryptedPassword = BlowfishCipher.decryptBase64(null, password);
                    if (decryptedPassword == null || decryptedPassword.length == 0) {
                        return;
                    }
                    try {
                        password = new String(decryptedPassword, "UTF-8");
                    } catch (Exception e) {
                        return;
                    }
                }

                boolean isdef;
                try {
                    // parseBoolean gives true only for "true" in any letter case; "yes" or "1"
                    // give false, so such accounts do not get auto-login.
                    isdef = Boolean.parseBoolean(def);
                } catch (Exception e) {
                    return;
                }

                int rank = 0;

                // The accounts attribute, if present, must be an integer and becomes the rank;
                // absent or blank gives rank 0, and a non-numeric value skips the account.
                String tmpR = attr.getValue("accounts");

                if (!StringUtils3.isBlank(tmpR)) {
                    try {
                        rank = Integer.parseInt(tmpR);
                    } catch (Exception e) {
                        return;
                    }
                }

                // Both attributes are optional and may be null when set on the account.
                String accountsToConnect = attr.getValue("accountToConnect");
                String platform = attr.getValue("platform");

                // Accounts whose type and provider match no known provider are dropped silently;
                // the account's own type comes from the parser field, because the local int type
                // hides it.
                TradingProviderInfo si = factory.findTradingByIdAndNameAlt(type, provider);
                if (si != null) {
                    VeldeFenTradingAccount account = new VeldeFenTradingAccount(si, TradingAccountParser.this.type);

                    account.setAccountAlias(owner);
                    account.setAutoLogin(isdef);
                    account.setTradingUsername(username);
                    account.setTradingPassword(password);
                    account.setNotes(notes);
                    account.setRank(rank);
                    account.setAccountToConnect(accountsToConnect);
                    account.setLabel(platform);
                    accounts.add(account);
                }
            }

            @Override
            public void end() {
            }
        });
        return root;
    }

    public final List parseAccounts(InputStream in) throws IOException, SAXException {
        // Blocks until the whole stream is parsed; an IOException or SAXException propagates, and
        // accounts keeps whatever was added before the failure.
        Xml.parse(in, Xml.Encoding.UTF_8, buildRootElement().getContentHandler());
        return accounts;
    }

}
