package com.velnodex.wap.wbxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velnodex.wap.a.a.WmlHandler;

import java.io.ByteArrayInputStream;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Test;

public class WbxmlEncoderTest {

  /** Parses a deck (or a card's content) and encodes it: table 1 string table, 2 ngrams. */
  private static String wbxml(String deck, int table) throws Exception {
    // A text starting with "<?" is a whole deck. Anything else is card content, wrapped so that
    // card() can supply the wml and card tokens around its body.
    if (!deck.startsWith("<?")) {
      deck = "<wml><card>" + deck + "</card></wml>";
    }
    WmlHandler h = new WmlHandler(1);
    SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(deck.getBytes("UTF-8")), h);
    WbxmlEncoder e = new WbxmlEncoder(h.getRoot());
    if (table == 1) {
      e.buildStringTable();
    } else if (table == 2) {
      // The 10 here is what the 11-character variable name in buildsStringTables is measured
      // against.
      e.buildNgramStrings(10);
    }
    // The table is built before encode, so the body can refer to its entries with 83 and an
    // offset.
    e.encode();
    StringBuilder s = new StringBuilder();
    // Formatting a Byte with %02X gives two digits even when it is negative, e.g. E7 rather than
    // FFFFFFE7.
    for (byte b : e.toBytes()) {
      s.append(String.format("%02X", b));
    }
    return s.toString();
  }

  /** The hex of a string with its terminator, after a token (03 STR_I, 40-42 EXT_I). */
  private static String s(int token, String text) {
    StringBuilder s = new StringBuilder(String.format("%02X", token));
    for (char c : text.toCharArray()) {
      // This writes one byte per char, which matches UTF-8 only for ASCII. The non-breaking space
      // in compilesDeck is therefore spelled out as C2 A0.
      s.append(String.format("%02X", (int) c));
    }
    return s.append("00").toString();
  }

  private static String s(String text) {
    return s(3, text);
  }

  /** Header (WBXML 1.1, WML 1.1, UTF-8, no string table), wml and an empty card around a body. */
  private static String card(String body) {
    // Tag bit 40 marks content and 80 marks attributes, so card is 67 here and E7 when it has a
    // title. 0101 ends card and wml.
    return "01046A00" + "7F" + "67" + body + "0101";
  }

  @Test
  public void compilesDeck() throws Exception {
    String deck = "<?xml version=\"1.0\"?>\n"
        + "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n"
        + "<wml><card id=\"start\" title=\"Welcome\" newcontext=\"false\">\n"
        + "<p>Hi $(name), see $(name:e).\n<a href=\"http://example.com/a\">&nbsp;</a>\n"
        + "<anchor>Go<go href=\"login\" method=\"post\"><postfield name=\"user\" value=\"$(name)\"/>"
        + "</go></anchor></p></card></wml>";
    // $(name) gives 42 and $(name:e) gives 40. newcontext="false" writes nothing after the title.
    assertEquals("01046A00" + "7F" + "E7" + "55" + s("start") + "36" + s("Welcome") + "01"
        + "60" + s("Hi ") + s(0x42, "name") + s(", see ") + s(0x40, "name") + s(". ")
        + "DC" + "4B" + s("example") + "85" + s("a") + "01" + "03C2A000" + "01"
        + "62" + s("Go") + "EB" + "4A" + s("login") + "1C" + "01"
        + "A1" + "21" + s("user") + "4D" + s(0x42, "name") + "01" + "01" + "01" + "01" + "01" + "01",
        wbxml(deck, 0));
    // A DTD with no local copy is empty content, never fetched.
    WmlHandler h = new WmlHandler(1);
    assertEquals(-1, h.resolveEntity("-//X//DTD X//EN", "http://127.0.0.1:1/x.dtd").getCharacterStream().read());
  }

  @Test
  public void foldsWhitespace() throws Exception {
    // Runs become one space; text after an element's end gets a leading space, text in a new
    // element does not.
    assertEquals(card("60" + s(" a b ") + "64" + s("c") + "01" + s(" d ") + "6D" + s(" e") + "01" + "01"),
        wbxml("<p>  a\n  b  <b>c</b>d <i> e</i></p>", 0));
  }

  @Test
  public void encodesVariables() throws Exception {
    // "$$" is a literal "$", and $(y:u) gives 41.
    assertEquals(card("60" + s("a $ ") + s(0x42, "x") + s(" b") + s(0x41, "y") + s("c") + "01"),
        wbxml("<p>a $$ $x b$(y:u)c</p>", 0));
    // An unbracketed name ends at a character no name has, even with a ")" later.
    assertEquals(card("60" + s(0x42, "x") + s(" (y) then ") + s(0x42, "z") + s(", w") + "01"),
        wbxml("<p>$x (y) then $z, w</p>", 0));
    // No name after "$", an unknown conversion and an unknown element must each fail with a
    // message.
    for (String bad : new String[] {"<p>$ x</p>", "<p>$(x:q)</p>", "<p><blink/></p>"}) {
      try {
        wbxml(bad, 0);
        fail(bad);
      } catch (Exception expected) {
        assertTrue(bad, expected.getMessage() != null);
      }
    }
  }

  @Test
  public void splitsKeywords() throws Exception {
    // A value starting with a listed one takes its start token ("null" is none); keywords inside
    // values become tokens.
    assertEquals(card("60" + "DC" + "4B" + "A1" + s("foo") + "85" + "9D" + "01" + s("x") + "01"
        + "AE" + "58" + "0C" + s("null") + "9E" + "01" + "01"),
        wbxml("<p><a href='http://www.foo.com/text'>x</a><img src='http://' alt='nulltop'/></p>", 0));
    // A childless head is not written, nor are its values.
    assertEquals("01046A00" + "7F" + "E7" + "36" + s("T") + "01" + "60" + s("x") + "010101",
        wbxml("<?xml version='1.0'?><wml><head id='h'/><card title='T'><p>x</p></card></wml>", 0));
  }

  /**
   * 09 is the table's length: "abcdefgh" and its terminator. Both uses are 83 00, at offset 0.
   * "abcde" is seen only twice, so it stays inline.
   */
  @Test
  public void buildsStringTables() throws Exception {
    // Words of 8 characters or more go into the table when seen twice, of 5 to 7 when thrice.
    assertEquals("01046A09" + "616263646566676800" + "7F67" + "60" + "8300" + s(" ") + "8300"
        + s(" abcde abcde") + "010101",
        wbxml("<p>abcdefgh abcdefgh abcde abcde</p>", 1));
    // Three times is enough for a 5-letter word, giving a 6-byte table.
    assertEquals("01046A06" + "616263646500" + "7F67" + "60" + "8300" + s(" ") + "8300" + s(" ")
        + "8300" + "010101",
        wbxml("<p>abcde abcde abcde</p>", 1));
    // Ngrams are found inside words too.
    assertEquals(card("60" + s("xabcdefghy zabcdefghw") + "01"), wbxml("<p>xabcdefghy zabcdefghw</p>", 1));
    // With ngrams, "abcdefgh" is found inside the words that the string table left whole.
    assertEquals("01046A09" + "616263646566676800" + "7F67" + "60" + s("x") + "8300" + s("y z") + "8300"
        + s("w") + "010101",
        wbxml("<p>xabcdefghy zabcdefghw</p>", 2));
    // A variable longer than the longest ngram stays inline.
    assertEquals(card("60" + s(0x42, "abcdefghijk") + "01"), wbxml("<p>$(abcdefghijk)</p>", 2));
  }
}
