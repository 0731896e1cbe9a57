/*
 * Declares bus registration, symbol value lookup, and session and key access.
 */
package unnamed;

public interface SearchService {

  void register(String busName, String address, int port, String password);

  String findValue(String provider, String localSymbol, Integer exchange);

  Sized getSession();

  String getKey();

}
