package com.velnodex.wap.core;

/**
 * Failure while setting up or writing a WBXML encoding.
 */
public class WbxmlException extends Exception {

  /**
   * Also thrown for a charset name or MIB number the registry does not support.
   */
  public WbxmlException(String message) {
    super(message);
  }
}
