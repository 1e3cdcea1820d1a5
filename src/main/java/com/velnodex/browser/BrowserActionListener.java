package com.velnodex.browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Action Listener to perform a go with a set of params.
 * 
 */
public class BrowserActionListener extends ChainedActionListener {

  /** Whether to go or to prev/refresh */
  private int mode;

  /**
   * The context to perform the browser calls in.
   */
  private com.velnodex.emulator.a.Executive context;

  /**
   * Variables to hold before the action, or null.
   */
  private Hashtable variables;

  /**
   * The URL to resolve against the current response.
   */
  private Text target;

  /**
   * The method to go with.
   */
  private String method;

  /**
   * The referer if using post.
   */
  private String referer;

  /**
   * The parameters (withs) if they exist.
   */
  private Hashtable parameters;

  /**
   * Unused listener.
   */
  private ActionListener listener;

  /**
   * The current response.
   */
  private com.velnodex.browser.a.Response response;

  /**
   * Constructor for GO.
   * 
   * @param mode The mode to go with
   * @param context The WMLScript context to perform the method in
   * @param vars The variables currently initialised in the scope
   * @param response The current response.
   * @param target The URL to "go"
   * @param method The method to use.
   * @param useReferer <em>true</em> if the referer will be used during the go
   * @param withs The with parameters (or null if currently not present)
   * @param listener The listener that shall be notified before the action.
   */
  public BrowserActionListener(com.velnodex.emulator.a.Executive context, int mode, Hashtable vars, com.velnodex.browser.a.Response response,
      Text target, String method, boolean useReferer, Hashtable withs, ActionListener listener) {
    // The listener runs before this one; there is no after listener.
    super(listener, null);

    this.context = context;
    this.mode = mode;
    this.variables = vars;
    this.response = response;
    this.target = target;
    // The method is upper-cased so the GET check below matches any case of "get".
    this.method = method.toUpperCase();
    this.parameters = withs;

    if (useReferer) {
      // When useReferer is false the referer stays null.
      this.referer = response.getUrl().toString();
    }
  }

  /**
   * Constructor for a GO with GET, no vars and no parameters.
   * 
   * @param context The WMLScript context to perform the method in
   * @param response The current response.
   * @param target The URL to "go"
   * @param listener The listener that shall be notified before the action
   */
  public BrowserActionListener(com.velnodex.emulator.a.Executive context, com.velnodex.browser.a.Response response, Text target, ActionListener listener) {
    this(context, Browser.GO, null, response, target, "get", false, null, listener);
  }

  /**
   * @see ChainedActionListener#handle(ActionEvent)
   */
  public void handle(ActionEvent evt) {

    try {
      if (mode == Browser.GO) {

        com.velnodex.a.ParsedUrl uri = new com.velnodex.a.ParsedUrl(response.getUrl().toString());

        // Resolve the target against the current response URL
        uri = com.velnodex.a.ParsedUrl.resolve(uri, new com.velnodex.a.ParsedUrl(target.getText()));

        String url = uri.toString();

        // Build the entity from the parameters
        String entity = "";
        if (parameters != null) {
          for (Enumeration e = parameters.keys(); e.hasMoreElements();) {
            Text name = (Text) e.nextElement();
            Text value = (Text) parameters.get(name);
            // Names and values are encoded; the order follows Hashtable enumeration, not
            // insertion.
            entity = new StringBuffer(entity).append("&").append(com.velnodex.a.UrlUtil.formEncode(name.getText())).append(
                "=").append(com.velnodex.a.UrlUtil.formEncode(value.getText())).toString();
          }

          // Remove the leading &
          if (entity.length() > 0 && entity.charAt(0) == '&') {
            entity = entity.substring(1);
          }
        }

        // Hold the pending variables
        applyVariables();

        // If in GET and we have an entity, make it part of the query
        // string
        if (!entity.equals("") && method.equals("GET")) {
          url = com.velnodex.a.UrlUtil.addQuery(url, entity);
          entity = "";
        }

        // The accepted mime types are the Go.mimes property
        String[] params = {
            method, url, entity, null, referer, context.getSetting("Go.mimes")};

        // Do the actual go!
        context.callLibrary("Browser", "goWithFullSpec", params);
      } else {

        // Hold the pending variables
        applyVariables();

        String method;

        // Refresh or go back
        if (mode == Browser.REFRESH) {
          method = "refresh";
        } else {
          method = "prev";
        }

        // Any mode other than GO and REFRESH is treated as prev.
        context.callLibrary("Browser", method, new String[0]);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Holds the pending variables in the browser.
   * 
   * @throws Exception If the browser call fails
   */
  private void applyVariables() throws Exception {

    if (variables != null) {
      for (Enumeration e = variables.keys(); e.hasMoreElements();) {
        Text name = (Text) e.nextElement();
        String value = ((Text) variables.get(name)).getText();
        String[] params = {
            name.getText(), value};
        context.callLibrary("Browser", "setVarHold", params);
      }
    }
  }
}
