package com.velnodex.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action Listener to perform a browser library call
 * 
 */
public class LibraryActionListener extends ChainedActionListener {

  /**
   * The context to perform the call in.
   */
  private com.velnodex.emulator.a.Executive context;

  /**
   * Library to call
   */
  private String library;

  /**
   * Function to call
   */
  private String function;

  /**
   * Function arguments
   */
  private Object[] args;

  /**
   * Constructor without before and after listeners.
   * 
   * @param context The WMLScript context to perform the method in
   * @param library Library name
   * @param function Function name
   * @param args Function arguments
   */
  public LibraryActionListener(com.velnodex.emulator.a.Executive context, String library, String function, Object[] args) {
    this(context, null, null, library, function, args);
  }

  /**
   * Constructor with before and after listeners.
   * 
   * @param before The listener notified before the call
   * @param after The listener notified after the call
   */
  public LibraryActionListener(com.velnodex.emulator.a.Executive context, ActionListener before, ActionListener after, String library,
                               String function, Object[] args) {
    super(before, after);

    this.context = context;
    this.library = library;
    this.function = function;
    this.args = args;
  }

  /**
   * @see ChainedActionListener#handle(ActionEvent)
   */
  public void handle(ActionEvent evt) {

    try {
      // Call failures are swallowed; the before and after listeners still run.
      context.callLibrary(library, function, args);
    } catch (Exception e) {
    }
  }
}
