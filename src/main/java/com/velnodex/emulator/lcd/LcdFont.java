package com.velnodex.emulator.lcd;

/**
 * The LCD's font: 5 by 7 pixel glyphs of the printable ASCII characters, each in a cell 6 wide
 * and 8 high. A glyph is its columns, the lowest bit the top row; others show as '?'.
 */
public class LcdFont {

  /** Rows of a glyph, the last on the baseline. */
  static final int ROWS = 7;

  /**
   * Two hex digits per column byte and five columns per glyph, with glyphs in character order from
   * space (32) to '~' (126).
   */
  private static final String GLYPHS = ""
      + "000000000000005F00000007000700147F147F14242A7F2A12231308646236495522500005030000001C2241000041221C00"
      + "082A1C2A0808083E080800503000000808080808006060000020100804023E5149453E00427F400042615149462141454B31"
      + "1814127F1027454545393C4A49493001710905033649494936064949291E0036360000005636000008142241001414141414"
      + "00412214080201510906324979413E7E1111117E7F494949363E414141227F4141221C7F494949417F090901013E41415132"
      + "7F0808087F00417F41002040413F017F081422417F404040407F0204027F7F0408107F3E4141413E7F090909063E4151215E"
      + "7F09192946464949493101017F01013F4040403F1F2040201F7F2018207F631408146303047804036151494543007F414100"
      + "02040810200041417F0004020102044040404040000102040020545454787F484444383844444420384444487F3854545418"
      + "087E090102081454543C7F0804047800447D40002040443D00007F10284400417F40007C041804787C080404783844444438"
      + "7C14141408081414187C7C080404084854545420043F4440203C4040207C1C2040201C3C4030403C44281028440C5050503C"
      + "4464544C44000836410000007F000000413608000804081008";
  private byte[][] glyphs = new byte[95][5];

  public LcdFont() {
    for (int c = 0; c < glyphs.length; c++) {
      for (int col = 0; col < 5; col++) {
        // Glyph c, column col starts at character (c * 5 + col) * 2 of GLYPHS; for 'A' (c = 33)
        // column 0 starts at 330.
        int at = (c * 5 + col) * 2;
        glyphs[c][col] = (byte) Integer.parseInt(GLYPHS.substring(at, at + 2), 16);
      }
    }
  }

  public byte[] getGlyph(char ch) {
    // Anything outside 32..126 uses the '?' glyph, so every char has a glyph.
    return glyphs[(ch < 32 || ch > 126 ? '?' : ch) - 32];
  }

  public int getCharWidth(char ch) {
    // Every character is the same width: five glyph columns plus one blank column.
    return 6;
  }

  public int getStringWidth(String text) {
    return text.length() * 6;
  }

  public int getMaxWidth() {
    return 6;
  }

  public int getMaxHeight() {
    return 8;
  }

  /** Height from the top of a line to its baseline. */
  public int getMaxAscent() {
    // Drawing on this baseline fills rows 1 to 7 of the 8-row cell and leaves row 0 blank.
    return ROWS;
  }
}
