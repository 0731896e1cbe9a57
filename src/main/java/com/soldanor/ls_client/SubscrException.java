package com.soldanor.ls_client;

/**
  Exception for a subscription or request that cannot be carried out: the connection or table is
  gone, or a requests batch was misused, aborted or discarded.
 */
public class SubscrException extends Exception {

  public SubscrException(String msg) {
    super(msg);
  }
}
