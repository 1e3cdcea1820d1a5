package com.velnodex.browser;

/**
 * Interface to read and write variables against
 * 
 */
public interface VariableStore {

  /**
   * Assign a WML variable with a value. If a variable of the supplied name
   * already exists, its value <em>shall</em> be overwritten.
   */
  public boolean setVar(String name, String value);

  /**
   * Gets the value of an existing WML variable. A return of "" shall indicate
   * that the variable was either zero length, or had not been initialised
   * previously.
   */
  public String getVar(String name);
}
