package com.velnodex.wap.a;

import com.velnodex.wap.core.WbxmlNode;

/**
 * A node of a parsed deck: an element by its tag token, or text (token 255).
 */
public class DeckNode extends WbxmlNode {
  private DeckNode parent;
  private DeckContext context;

  /**
   * The flag is not kept.
   */
  public DeckNode(DeckNode parent, int token, boolean flag, DeckContext context) {
    this.parent = parent;
    this.token = token;
    this.context = context;
  }

  public void addChild(DeckNode child) {
    children.addElement(child);
  }

  /**
   * Sets the value of an attribute token (255: the text of a text node).
   */
  public void setAttribute(int attributeToken, ParsedString value) {
    Integer key = Integer.valueOf(attributeToken);
    // The first set of a token records its position. Setting it again replaces the value but keeps
    // that position.
    if (!attributes.containsKey(key)) {
      attributeTokens.addElement(key);
    }
    attributes.put(key, value);
  }

  /**
   * The parent node.
   */
  public DeckNode getParent() {
    return parent;
  }
}
