package com.velnodex.browser;

import com.velnodex.wap.core.StringSegment;
import com.velnodex.wap.core.StringToken;
import com.velnodex.wap.core.WbxmlNode;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A WML deck as WmlHandler parsed it: the card the URL's fragment names (else the first), the
 * template, and the browser whose variables its text takes.
 */
public class WmlDeck implements com.velnodex.emulator.a.ContentData {

  /** WmlHandler's table of element and attribute tokens. */
  private static Properties tokens;

  /** Attribute start token to the attribute's name and value prefix. */
  private static Hashtable attributes = new Hashtable();

  /** Attribute value token to its text. */
  private static Hashtable values = new Hashtable();

  static {
    // Any failure to load or parse either table becomes ExceptionInInitializerError, and the class
    // can then not be used at all.
    try {
      tokens = com.velnodex.a.Util.loadProperties("wml/tokens.properties", null);
      for (Enumeration e = tokens.keys(); e.hasMoreElements();) {
        String name = (String) e.nextElement();
        String[] codes = com.velnodex.a.Util.split(tokens.getProperty(name), ">");
        // A value is split at '>'; each piece "prefix<hex" maps the hex code to the property name
        // and that prefix, "null" meaning no prefix. The loop stops at the first piece without
        // '<', so an element's plain hex code adds no attribute.
        for (int k = 0; k < codes.length && codes[k].indexOf('<') >= 0; k++) {
          String prefix = codes[k].substring(0, codes[k].indexOf('<'));
          attributes.put(Integer.valueOf(codes[k].substring(prefix.length() + 1), 16),
              new String[] {name, prefix.equals("null") ? "" : prefix});
        }
      }
      Properties keywords = com.velnodex.a.Util.loadProperties("wml/attrvalue.properties", null);
      // The file holds "size" and entries 0 to size-1, each "text=hex"; a missing size throws
      // NumberFormatException.
      for (int k = 0; k < Integer.parseInt(keywords.getProperty("size")); k++) {
        String[] keyword = com.velnodex.a.Util.split(keywords.getProperty(String.valueOf(k)), "=");
        values.put(Integer.valueOf(keyword[1], 16), keyword[0]);
      }
    } catch (Exception e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private com.velnodex.browser.a.Response response;

  private WbxmlNode card;

  private WbxmlNode template;

  private Browser browser;

  public WmlDeck(com.velnodex.browser.a.Response response, WbxmlNode root, String fragment, Browser browser) {
    this.response = response;
    this.browser = browser;
    WbxmlNode first = null;
    WbxmlNode[] nodes = root.getChildren();
    for (int k = 0; k < nodes.length; k++) {
      // The last template wins; the first card whose id equals the fragment is chosen. With no
      // match or a null fragment the first card is used, and null when the deck has no card.
      if (is(nodes[k], "template")) {
        template = nodes[k];
      } else if (is(nodes[k], "card")) {
        if (first == null) {
          first = nodes[k];
        }
        if (card == null && fragment != null && fragment.equals(attr(nodes[k], "id"))) {
          card = nodes[k];
        }
      }
    }
    if (card == null) {
      card = first;
    }
  }

  public com.velnodex.browser.a.Response getResponse() {
    return response;
  }

  public WbxmlNode getCard() {
    return card;
  }

  /** The deck's template, or null. */
  public WbxmlNode getTemplate() {
    return template;
  }

  public Browser getBrowser() {
    return browser;
  }

  /** Whether the node is the element of that name. */
  public static boolean is(WbxmlNode node, String element) {
    // Element entries must be plain hex; an element name missing from the table throws
    // NumberFormatException here.
    return node.getTokenType() == Integer.parseInt(tokens.getProperty(element), 16);
  }

  /** The value of the node's attribute with its variables, or null when it has none. */
  public String attr(WbxmlNode node, String name) {
    for (Enumeration e = node.getAttributeTokens(); e.hasMoreElements();) {
      Integer code = (Integer) e.nextElement();
      String[] attribute = (String[]) attributes.get(code);
      // Codes not in the table are skipped, and the first token found for the name wins. A prefix
      // "x" before the text "y" gives "xy".
      if (attribute != null && attribute[0].equals(name)) {
        return attribute[1] + text(node.getSegment(code.intValue()));
      }
    }
    return null;
  }

  /** The text of the node's text nodes and of those of its elements, with their variables. */
  public String content(WbxmlNode node) {
    // Type 255 marks a text node; any other node joins its children's text depth-first, with no
    // separators.
    if (node.getTokenType() == 255) {
      return text(node.getSegment(255));
    }
    StringBuffer out = new StringBuffer();
    WbxmlNode[] nodes = node.getChildren();
    for (int k = 0; k < nodes.length; k++) {
      out.append(content(nodes[k]));
    }
    return out.toString();
  }

  /** The string with each variable's value, escaped (:e) or unescaped (:u) as it says. */
  public String text(StringSegment segment) {
    StringBuffer out = new StringBuffer();
    for (Enumeration e = segment.getTokens().elements(); e.hasMoreElements();) {
      StringToken token = (StringToken) e.nextElement();
      int type = token.getType();
      // Type 3 is literal text; 64 escapes the variable's value, 65 unescapes it, 66 takes it as
      // it is. Other types go through the value table, and those not in it add nothing.
      if (type == 3) {
        out.append(token.getText());
      } else if (type >= 64 && type <= 66) {
        String value = browser.getVar(token.getText());
        try {
          value = type == 64 ? com.velnodex.a.UrlUtil.escape(value) : type == 65 ? com.velnodex.a.UrlUtil.unescape(value) : value;
        } catch (MalformedURLException ex) {
          // left as it is
        }
        out.append(value);
      } else if (values.get(Integer.valueOf(type)) != null) {
        out.append(values.get(Integer.valueOf(type)));
      }
    }
    return out.toString();
  }
}
