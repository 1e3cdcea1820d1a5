package com.velnodex.browser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Content handler for WML decks: the deck parsed by WmlHandler, with the card the fragment
 * names. A card with newcontext="true" starts a new context: no history, no variables.
 */
public class WmlContentHandler implements ContentHandler {

  public com.velnodex.emulator.a.ContentData handle(com.velnodex.browser.a.Response response, String fragment, Browser store) throws Exception {
    com.velnodex.wap.a.a.WmlHandler handler = new com.velnodex.wap.a.a.WmlHandler(1);
    // The whole body is parsed from memory; a malformed deck throws the parser's exception out of
    // handle.
    SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(response.getBody()), handler);
    WmlDeck deck = new WmlDeck(response, handler.getRoot(), fragment, store);
    // Only the card the fragment picked is checked, and only the exact value "true" counts.
    if ("true".equals(deck.attr(deck.getCard(), "newcontext"))) {
      store.newContext();
      store.clearVariables();
    }
    return deck;
  }

  public boolean accepts(com.velnodex.browser.a.Response response) {
    return true;
  }
}
