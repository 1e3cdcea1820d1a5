package com.velnodex.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that calls one listener before and one after its own
 * handling.
 * 
 */

public class ChainedActionListener implements ActionListener {

  /** Action to perform first */
  private ActionListener before;

  /** Action to perform last */
  private ActionListener after;

  /**
   * Constructor
   */
  public ChainedActionListener() {
    this(null, null);
  }

  /**
   * Constructor with before and after listeners
   */
  public ChainedActionListener(final ActionListener before, final ActionListener after) {
    this.before = before;
    this.after = after;
  }

  /**
   * @see ActionListener#actionPerformed(ActionEvent)
   */
  final public void actionPerformed(ActionEvent evt) {
    // The order is fixed: before, then handle, then after. The method is final so subclasses
    // change only handle().
    if (before != null) {
      before.actionPerformed(evt);
    }
    handle(evt);
    if (after != null) {
      after.actionPerformed(evt);
    }
  }

  /**
   * The pre/post code fires before and after this.
   */
  public void handle(ActionEvent evt) {
    // Empty
  }
}
