package com.velnodex.wap.core;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of the tree to encode: its token, its attribute values by attribute token (in the order
 * they were set) and its children. Token 255 is a text node holding its text under 255.
 */
public class WbxmlNode {
  protected int token;
  protected Vector children = new Vector();
  protected Vector attributeTokens = new Vector();
  protected Hashtable attributes = new Hashtable();

  public int getTokenType() {
    return token;
  }

  public boolean hasChildren() {
    return !children.isEmpty();
  }

  /**
   * A new array each call, so changing it leaves the node's children as they were.
   */
  public WbxmlNode[] getChildren() {
    WbxmlNode[] nodes = new WbxmlNode[children.size()];
    children.copyInto(nodes);
    return nodes;
  }

  public boolean hasAttributes() {
    return !attributeTokens.isEmpty();
  }

  public Enumeration getAttributeTokens() {
    return attributeTokens.elements();
  }

  public StringSegment getSegment(int attributeToken) {
    // Null when nothing is stored under that token; Integer keys compare by value.
    return (StringSegment) attributes.get(Integer.valueOf(attributeToken));
  }
}
