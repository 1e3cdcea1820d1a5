package com.velnodex.wap.a;

import com.velnodex.wap.core.WbxmlNode;

/**
 * A node of a parsed deck: an element by its tag token, or text (token 255).
 */
public class g extends WbxmlNode {
  private g parent;
  private a_2 context;

  public g(g parent, int token, boolean flag, a_2 context) {
    this.parent = parent;
    this.token = token;
    this.context = context;
  }

  public void a(g child) {
    children.addElement(child);
  }

  /**
   * Sets the value of an attribute token (255: the text of a text node).
   */
  public void a(int attributeToken, f value) {
    Integer key = Integer.valueOf(attributeToken);
    if (!attributes.containsKey(key)) {
      attributeTokens.addElement(key);
    }
    attributes.put(key, value);
  }

  /**
   * The parent node.
   */
  public g new_() {
    return parent;
  }
}
