package unnamed;

import com.almevia.swan.api.rest.data.CurrenciesHashMap;
import com.almevia.swan.api.soldanor.fields.FieldAccountRs;
import com.veldefen.trade.api.account.AccountData;

import org.json.simple.JSONObject;

/**
 * The Swan account as the adapter knows it: the client account's name and ids, its base currency
 * and currencies (keyed by ISO code), and the balance figures, first from the REST balance summary
 * and then kept current by the streamed account rows (see {@link AccountUpdateListener}).
 * Amounts arrive as text and are kept as text; they are parsed when the account data is built.
 */
public class TradingContext {

	public String name;
	public Long tradingAccountId;
	public Long accountId;
	public Long accountType;
	public Currency baseCurrency = new Currency();
	public CurrenciesHashMap currencies = new CurrenciesHashMap();

	public String cashBalance;
	public String netEquity;
	public String openPnl;
	public String marginRequirement;
	public String availableBalance;

	public JSONObject tradingPeriodHistory;

	public void setName(String name) {
		this.name = name;
	}

	public Long getTradingAccountId() {
		return tradingAccountId;
	}

	public void setTradingAccountId(Long tradingAccountId) {
		this.tradingAccountId = tradingAccountId;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	/**
	 * The client account that the trading account belongs to: the trading account's AccountId.
	 */
	public Long getClientAccountId() {
		return accountId;
	}

	public Long getAccountType() {
		return accountType;
	}

	public void setAccountType(Long accountType) {
		this.accountType = accountType;
	}

	public void setCashBalance(String cashBalance) {
		this.cashBalance = cashBalance;
	}

	public void setNetEquity(String netEquity) {
		this.netEquity = netEquity;
	}

	public void setOpenPnl(String openPnl) {
		this.openPnl = openPnl;
	}

	public void setTradingPeriodHistory(JSONObject tradingPeriodHistory) {
		this.tradingPeriodHistory = tradingPeriodHistory;
	}

	/**
	 * Takes the balance fields of a streamed account row, each from the position that fields gives
	 * for it; a field the row does not carry keeps its value.
	 */
	public void update(LabelProvider values, ItemIndex fields) {
		cashBalance = valueOf(values, fields, FieldAccountRs.CashBalance, cashBalance);
		openPnl = valueOf(values, fields, FieldAccountRs.OpenPnl, openPnl);
		netEquity = valueOf(values, fields, FieldAccountRs.NetEquity, netEquity);
		marginRequirement = valueOf(values, fields, FieldAccountRs.MarginRequirement, marginRequirement);
		availableBalance = valueOf(values, fields, FieldAccountRs.AvailableBalance, availableBalance);
	}

	public static String valueOf(LabelProvider values, ItemIndex fields, Keyed field, String current) {
		int index = fields.indexOf(field).intValue();
		if (index < 0) {
			return current;
		}
		String value = values.label(index);
		return value != null ? value : current;
	}

	public static double amount(String value) {
		return value == null || value.isEmpty() ? 0.0 : Double.parseDouble(value);
	}

	/** The account data for listeners; see {@link #toAccountData()}. */
	public AccountData getData() {
		return toAccountData();
	}

	/**
	 * The account as the trading API reports it: the trading account id, name and base currency,
	 * cash balance, net equity, open P/L and margin in use; the trading period history goes along
	 * as raw info.
	 */
	public AccountData toAccountData() {
		AccountData data = new AccountData();
		data.setAccountId(String.valueOf(tradingAccountId));
		data.setAccountName(name);
		data.setAccountCurrency(baseCurrency.getIsoCode());
		data.setBalance(amount(cashBalance));
		if (netEquity != null) {
			data.setEquity(amount(netEquity));
		}
		data.setOpenProfitLoss(amount(openPnl));
		data.setMarginUsed(amount(marginRequirement));
		data.setRawInfo(tradingPeriodHistory);
		return data;
	}
}
