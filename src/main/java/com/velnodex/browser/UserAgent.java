package com.velnodex.browser;

import java.io.Serializable;

/**
 * This class represents the user agent.
 * 
 */
public class UserAgent implements Serializable {

  /** The agent */
  private String agent;

  /** The suffix */
  private String suffix;

  /**
   * Constructor with the agent and suffix set explicitly.
   * 
   * @param agent The actual agent name.
   * @param suffix The agent suffix.
   */
  public UserAgent(String agent, String suffix) {
    // Both values are stored as given; the browser passes an empty suffix.
    this.agent = agent;
    this.suffix = suffix;
  }

  /**
   * @return The user agent
   */
  public String getAgent() {
    return agent;
  }

  /**
   * @return The user agent suffix.
   */
  public String getSuffix() {
    return suffix;
  }
}
