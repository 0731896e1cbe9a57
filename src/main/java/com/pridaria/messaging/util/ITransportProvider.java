package com.pridaria.messaging.util;

import com.pridaria.GenericException;

import java.util.Properties;

/**
 * Transport provider interface.
 *
 */
public interface ITransportProvider {

  /**
   * @param properties properties to be set
   * @return true if properties are successfully set
   */
  public boolean init(Properties properties);

  /**
   * @return true if transport provider is initiated
   */
  public boolean isInitiated();

  /**
   * Validates conection parameters
   */
  public boolean isValid(ConParams conParams);

  /**
   * Preps conection parameters
   */
  public ConParams addExtra(ConParams conParams);

  /**
   * Creates new transport session.
   *
   * @return new transport session
   * @throws GenericException if can't create new transport session
   */
  public ITransportSession createSession(ConParams params) throws GenericException;

  /**
   * Does cleanup
   */
  public void cleanup();
}
