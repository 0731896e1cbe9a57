/*
 * Holds a currency's ISO code, numeric id and symbol, filled either through setters or from a JSON
 * object.
 */
package unnamed;

import org.json.simple.JSONObject;

public class Currency {
  public String isoCode = "";
  public Long id = 0L;
  public String symbol = "";

  public Currency() {
  }

  /**
   * Each key is cast directly: a missing key sets the field to null, and a value of another type
   * throws ClassCastException.
   */
  public Currency(JSONObject jobj) {
    setIsoCode((String)jobj.get("IsoCode"));
    setId((Long)jobj.get("Id"));
    setSymbol((String)jobj.get("Symbol"));
  }

  public String getIsoCode() {
    return isoCode;
  }

  public Long getId() {
    return id;
  }

  public String getSymbol() {
    return symbol;
  }

  public void setIsoCode(String isoCode) {
    this.isoCode = isoCode;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setSymbol(String symbol) {
    this.symbol = symbol;
  }
}
