package com.velnodex.wap.wbxml;

import com.velnodex.wap.core.CharsetRegistry;
import com.velnodex.wap.core.MultiByteInt;
import com.velnodex.wap.core.StringEncoder;
import com.velnodex.wap.core.StringSegment;
import com.velnodex.wap.core.StringToken;
import com.velnodex.wap.core.WbxmlException;
import com.velnodex.wap.core.WbxmlNode;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class WbxmlEncoder {
    private static final int version = 0x02;

    private int charsetmib;
    private WbxmlNode rootnode;

    private ByteArrayOutputStream header;
    private ByteArrayOutputStream body;

    private Vector stringtable;
    private int[] stringoffsets;

    private boolean instring;
    private StringEncoder stringencoder;
    private CharsetRegistry charsetreg;

    private Vector segments;

    private Vector ngramtables;
    private Vector strings;

    /**
     * Create a WbxmlEncoder with a default UTF-8 character encoding.
     *
     * @param rootnode The WbxmlNode to encode.
     * @throws WbxmlException if the charset registry cannot supply a string encoder.
     */
    public WbxmlEncoder( WbxmlNode rootnode )
            throws WbxmlException, IOException {
        charsetreg = new CharsetRegistry();
        initialize( rootnode, charsetreg.getCharsetMib("UTF-8") );
    }

    /**
     * Create a WbxmlEncoder that uses the supplied CharsetRegistry and uses one of the
     * character encodings supported by the CharsetRegistry.
     *
     * @param rootnode The WbxmlNode to encode.
     * @param charset The MIB number of the character encoding.
     * @param charsetreg The registry that supplies the string encoder.
     */
    public WbxmlEncoder( WbxmlNode rootnode, int charset, CharsetRegistry charsetreg )
            throws WbxmlException, IOException {
        this.charsetreg = charsetreg;
        initialize( rootnode, charset );
    }

    /**
     * Called by the constructors to handle the common initialization work.
     *
     * @param rootnode The WbxmlNode to encode.
     * @param charset The MIB number of the character encoding.
     */
    private void initialize( WbxmlNode rootnode, int charset )
            throws WbxmlException {
        stringtable = new Vector();
        strings = new Vector();
        this.rootnode = rootnode;
        charsetmib = charset;
        stringencoder = charsetreg.getStringEncoder(charsetmib);
        // No inline string is open at the start; encodeNode relies on this to decide whether a
        // terminator is due.
        instring = false;

        segments = new Vector();
        // Segments are collected once here, before any string table is built, and the table
        // builders rewrite their tokens in place.
        collectSegments( this.rootnode );
    }

    /**
     * Returns the encoded document as a byte array.
     *
     * @return The header, string table and body as a byte array.
     */
    public byte[] toBytes() {
        // encode() must have run first, since header and body are created there.
        byte[] b1 = header.toByteArray();
        // The string table vector already starts with its length prefix, so it is copied as is
        // between header and body.
        byte[] b2 = new byte[stringtable.size()];
        for( int i = 0; i < stringtable.size(); i++ ) {
            b2[i] = ((Byte)stringtable.elementAt(i)).byteValue();
        }
        byte[] b3 = body.toByteArray();
        byte [] bytes = new byte[b1.length + b2.length + b3.length];
        System.arraycopy(b1, 0, bytes, 0, b1.length);
        System.arraycopy(b2, 0, bytes, b1.length, b2.length);
        System.arraycopy(b3, 0, bytes, b1.length+b2.length, b3.length);
        return bytes;
    }

    /**
     * Writes the encoded document to a file.
     *
     * @param filename The pathname of the file to write the byte array to.
     */
    public void writeFile( String filename )
            throws IOException {
        try( FileOutputStream outputstream = new FileOutputStream(filename) ) {
            header.writeTo(outputstream);
            for( int i = 0; i < stringtable.size(); i++ ) {
                outputstream.write(((Byte)stringtable.elementAt(i)).byteValue());
            }
            body.writeTo(outputstream);
        }
    }

    /**
     * Encodes the root node.
     */
    public void encode()
            throws IOException {
        header = new ByteArrayOutputStream();
        body = new ByteArrayOutputStream();
        // Without a built string table the header still needs its (zero) table length.
        if( stringoffsets == null ) {
            writeStringTable();
        }

        // Write the WBXML header information.
        header.write(0x01);
        header.write(0x04);
        byte array[] = MultiByteInt.encode(charsetmib);
        for (int i = 0; i < array.length; i++) {
            header.write(array[i]);
        }

        encodeNode( rootnode, 0 );
    }

    /**
     * Internal recursive method that does the actual encoding of all the nodes of the tree.
     *
     * @param node The node to encode.
     * @param offset Index of the next string segment to encode.
     * @return The index of the next string segment after this node.
     */
    private int encodeNode( WbxmlNode node, int offset )
            throws IOException {
        // Token type 255 marks a string content node.
        if( node.getTokenType() == 255 ) {
            // String content (token 255) takes the next collected segment. Its inline string is
            // left open so adjacent text can continue it, and is closed by the next tag or the
            // parent's END.
            encodeSegment( (StringSegment)segments.elementAt(offset) );
            offset++;
        }
        else {
            // An inline string left open by preceding text must be terminated before a tag byte is
            // written.
            if( instring ) {
                byte array[] = stringencoder.flush();
                for( int i = 0; i < array.length; i++ ) {
                    body.write(array[i]);
                }
                instring = false;
            }
            offset = encodeTag( node, offset );
            if( node.hasChildren() ) {
                WbxmlNode[] children = node.getChildren();
                for( WbxmlNode child : children ) {
                    offset = encodeNode( child, offset );
                }
                if( instring ) {
                    byte array[] = stringencoder.flush();
                    for( int i = 0; i < array.length; i++ ) {
                        body.write(array[i]);
                    }
                    instring = false;
                }
                // END closes the element's content. Childless elements have 0x40 clear and get no
                // END.
                body.write(0x01);
            }
        }
        return offset;
    }

    /**
     * Encodes the tag for a node.
     *
     * @param node The node whose tag and attributes are written.
     * @param offset Index of the next string segment to encode.
     * @return The index of the next string segment after this tag.
     */
    private int encodeTag( WbxmlNode node, int offset )
            throws IOException {
        int tag = node.getTokenType();
        if( node.hasChildren() ) {
            // 0x40 marks content and 0x80 marks attributes in the tag byte, and each set bit
            // obliges a matching END (0x01) later.
            tag |= 0x40;
        }
        if( node.hasAttributes() ) {
            tag |= 0x80;
        }
        // Token 44 with no content, with or without attributes (172 = 44|0x80), writes nothing,
        // not its attributes either, and consumes no segment.
        if( tag == 44 || tag == 172 ) {
            return offset;
        }
        else {
            body.write(tag);
            if( node.hasAttributes() ) {
                Enumeration e = node.getAttributeTokens();
                while( e.hasMoreElements() ) {
                    int token = ((Integer)e.nextElement()).intValue();
                    body.write(token);
                    StringSegment segment;
                    switch (token) {
                        // Attributes whose values were collected as string segments.
                        case 5:
                        case 12:
                        case 15:
                        case 18:
                        case 21:
                        case 22:
                        case 24:
                        case 25:
                        case 33:
                        case 36:
                        case 37:
                        case 38:
                        case 39:
                        case 42:
                        case 46:
                        case 50:
                        case 54:
                        case 74:
                        case 77:
                        case 84:
                        case 85:
                            // Must match the case list in collectSegments. These values come from
                            // `segments` and so carry any string-table replacements, while the
                            // default branch reads the node's segment directly, which the table
                            // builders never rewrite.
                            segment = (StringSegment)segments.elementAt(offset);
                            offset++;
                            break;
                        default:
                            segment = node.getSegment(token);
                            break;
                    }
                    if( segment != null ) {
                        encodeSegment( segment );
                        // Each attribute value is closed here so the next attribute token or the
                        // closing END isn't read as part of the string.
                        if( instring ) {
                            byte array[] = stringencoder.flush();
                            for( int i = 0; i < array.length; i++ ) {
                                body.write(array[i]);
                            }
                            instring = false;
                        }
                    }
                }
                body.write(0x01);
                return offset;
            }
            else {
                return offset;
            }
        }
    }

    /**
     * Encodes the StringTokens of a StringSegment.
     *
     * @param segment The segment to encode.
     */
    private void encodeSegment( StringSegment segment )
            throws IOException {
        Vector tokens = segment.getTokens();
        int segment_length = tokens.size();

        for( int i = 0; i < segment_length; i++ ) {
            int type = ((StringToken)tokens.elementAt(i)).getType();
            String string = ((StringToken)tokens.elementAt(i)).getText();
            switch (type) {
                // References into the string table.
                case 128:
                case 129:
                case 130:
                case 131: {
                    // A string-table reference can't sit inside an inline string, so an open one
                    // is terminated first.
                    if( instring ) {
                        instring = false;
                        body.write(0x00);
                    }
                    body.write(type);
                    // The text must equal an entry in `strings`, and writeStringTable must already
                    // have run, since the offset is read from stringoffsets at the same index.
                    int index = strings.indexOf(string);
                    byte[] array = MultiByteInt.encode(stringoffsets[index]);
                    body.write(array, 0, array.length);
                    break;
                }
                case 3:
                    // Consecutive inline tokens share one STR_I: 0x03 is written only when no
                    // string is open, and later text is appended to it.
                    if( !instring ) {
                        instring = true;
                        body.write(type);
                    }
                    byte data[] = stringencoder.encode(string, false);
                    body.write(data, 0, data.length);
                    break;
                case 64:
                case 65:
                case 66:
                    if( instring ) {
                        instring = false;
                        body.write(0x00);
                    }
                    body.write(type);
                    data = stringencoder.encode(string, false);
                    body.write(data, 0, data.length);
                    // EXT_I strings are self-contained and carry their own 0x00 terminator.
                    body.write(0x00);
                    break;
                default:
                    // Any other type is a single token byte; its text is not written.
                    if( instring ) {
                        instring = false;
                        byte array[] = stringencoder.flush();
                        for( int i1 = 0; i1 < array.length; i1++ ) {
                            body.write(array[i1]);
                        }
                    }
                    body.write(type);
                    break;
            }
        }
    }

    /**
     * Adds a zero terminator at the end of the string table. By default the encoder does not
     * write out a zero terminator. If the WAP encoding being used requires the zero terminator,
     * addEndMarker must be called before the file is written out.
     */
    public void addEndMarker() {
        stringtable.addElement(new Byte((byte)0x00));
    }

    /**
     * Builds a String Table for all the strings found in the WbxmlNode tree.
     * Only whole words are considered.
     */
    public void buildStringTable()
            throws IOException {
        Hashtable words = new Hashtable();
        countWords( rootnode, words );
        Enumeration enumeration = words.keys();
        while( enumeration.hasMoreElements() ) {
            String word = (String)enumeration.nextElement();
            int count = ((Integer)words.get(word)).intValue();
            // Words under 5 characters are never tabled; 5–7 characters need at least 3
            // occurrences, 8 or more need 2.
            if( ( word.length() < 5 ) ||
                    ( word.length() < 8 && count < 3 ) ||
                    ( word.length() >= 8 && count < 2 ) ) {
                words.remove(word);
            }
        }
        enumeration = words.keys();
        while( enumeration.hasMoreElements() ) {
            String word = (String)enumeration.nextElement();
            // replaceSubstring matches with indexOf, so a word is also replaced where it appears
            // inside a longer word.
            replaceSubstring( word );
            strings.addElement(word);
        }
        writeStringTable();
    }

    /**
     * Scans through all the strings in the WbxmlNode tree and records how many times each word
     * occurs.
     *
     * @param node The root of the tree.
     * @param words Map from word to its number of occurrences.
     */
    private void countWords( WbxmlNode node, Hashtable words ) {
        for( int i = 0; i < segments.size(); i++ ) {
            Vector tokens = ((StringSegment)segments.elementAt(i)).getTokens();
            for( int j = 0; j < tokens.size(); j++ ) {
                String string = ((StringToken)tokens.elementAt(j)).getText();
                // Words are split on spaces only, so punctuation stays part of a word.
                StringTokenizer parser = new StringTokenizer(string, " ");
                while( parser.hasMoreTokens() ) {
                    String word = parser.nextToken();
                    if( words.containsKey(word) ) {
                        int count = ((Integer)words.get(word)).intValue() + 1;
                        words.put(word, new Integer(count));
                    }
                    else {
                        // Words of two characters or fewer are never counted; buildStringTable
                        // drops anything under 5 anyway.
                        if( word.length() > 2 ) {
                            words.put(word, new Integer(1));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a String Table for all the strings found in the WbxmlNode tree by repeatedly
     * moving the best scoring ngram into the string table.
     *
     * @param longest_ngram The longest ngram length to consider.
     */
    public void buildNgramStrings( int longest_ngram )
            throws IOException {
        String substring;
        collectNgrams( longest_ngram );
        // Counting is redone every round, since each replacement turns matched text into
        // references that countNgrams no longer sees. The loop ends once no length has a
        // qualifying ngram.
        do {
            ngramtables = new Vector();

            // Collect ngrams into ngramhashtables.
            for( int ngram = 2; ngram <= longest_ngram; ngram++ ) {
                Hashtable ngramhashtable = new Hashtable();
                countNgrams( ngram, ngramhashtable );

                Enumeration enumeration = ngramhashtable.keys();
                while( enumeration.hasMoreElements() ) {
                    String word = (String)enumeration.nextElement();
                    // Effective thresholds: ngrams under 5 characters are always dropped, 5–7
                    // characters need 3 or more occurrences, 8 or more need 2.
                    if( ( word.length() < 5 ) ||
                            ( word.length() < 6 && ((Integer)ngramhashtable.get(word)).intValue() < 3 ) ||
                            ( word.length() < 8 && ((Integer)ngramhashtable.get(word)).intValue() < 3 ) ||
                            ( word.length() >= 8 && ((Integer)ngramhashtable.get(word)).intValue() < 2 ) ) {
                        ngramhashtable.remove(word);
                    }
                }
                ngramtables.addElement(ngramhashtable);
            }
            // Only trailing empty tables are removed, so table i still holds ngrams of length i+2.
            // Lengths 2–4 are always empty after filtering and stay in place.
            longest_ngram = trimEmptyTables( longest_ngram );
            if( ngramtables.size() > 0 ) {
                substring = findBestNgram( longest_ngram );
                replaceSubstring( substring );
                strings.addElement(substring);
            }
        } while( ngramtables.size() != 0 );
        writeStringTable();
    }

    /**
     * Find all the ngram's before any other strings have been added to the string table. By
     * counting ngram's before any substrings have been added to the string table reduces the
     * likelihood of complex substitutions. Identifier strings that occur at least twice are
     * added to the string table.
     *
     * @param longest_ngram The longest ngram length to consider.
     */
    private void collectNgrams( int longest_ngram ) {
        // These tables serve only the extension-string pass below; buildNgramStrings builds fresh
        // ones each round.
        ngramtables = new Vector();

        // Collect ngrams into ngramhashtables.
        for( int ngram = 2; ngram <= longest_ngram; ngram++ ) {
            Hashtable ngramhashtable = new Hashtable();
            countNgrams( ngram, ngramhashtable );
            ngramtables.addElement(ngramhashtable);
        }

        Hashtable segmentstrings = new Hashtable();
        for( int i = 0; i < segments.size(); i++ ) {
            Vector tokens = ((StringSegment)segments.elementAt(i)).getTokens();
            for( int j = 0; j < tokens.size(); j++ ) {
                String string = ((StringToken)tokens.elementAt(j)).getText();
                switch( ((StringToken)tokens.elementAt(j)).getType() ) {
                    case 64:
                    case 65:
                    case 66:
                        if( string.length() >= 2 && string.length() <= longest_ngram ) {
                            // An extension string is looked up in the table of its own length, so
                            // that length must lie between 2 and longest_ngram. Its score is one
                            // more than its count as an inline ngram; those scoring 2 or more are
                            // tabled before any ngram is.
                            Hashtable ngramhashtable = (Hashtable)ngramtables.elementAt(string.length()-2);
                            if( ngramhashtable.containsKey(string) ) {
                                int count = ((Integer)ngramhashtable.get(string)).intValue() + 1;
                                segmentstrings.put(string, new Integer(count));
                            }
                            else {
                                segmentstrings.put(string, new Integer(1));
                            }
                        }
                }
            }
        }
        Enumeration enumeration = segmentstrings.keys();
        while( enumeration.hasMoreElements() ) {
            String substring = (String)enumeration.nextElement();
            if( ((Integer)segmentstrings.get(substring)).intValue() < 2 ) {
                segmentstrings.remove(substring);
            }
            else {
                replaceSubstring( substring );
                strings.addElement(substring);
            }
        }
    }

    /**
     * Scans through all the strings in the WbxmlNode tree and records how many times each ngram
     * occurs.
     *
     * @param ngram_length The length of the ngrams to count.
     * @param ngramhashtable Map from ngram to its number of occurrences.
     */
    private void countNgrams( int ngram_length, Hashtable ngramhashtable ) {
        String substring;

        // Loop through the segments counting the occurrences of each ngram.
        for( int i = 0; i < segments.size(); i++ ) {
            Vector tokens = ((StringSegment)segments.elementAt(i)).getTokens();
            for( int j = 0; j < tokens.size(); j++ ) {
                String string = ((StringToken)tokens.elementAt(j)).getText();
                switch( ((StringToken)tokens.elementAt(j)).getType() ) {
                    case 3:
                        // Only inline string tokens (3) are counted, and overlapping matches count
                        // separately: "aaaaaa" holds "aaaaa" twice. Tokens shorter than the ngram
                        // contribute nothing.
                        for( int k = 0; k <= string.length() - ngram_length; k++ ) {
                            substring = string.substring( k, k+ngram_length );
                            if( ngramhashtable.containsKey(substring) ) {
                                int count = ((Integer)ngramhashtable.get(substring)).intValue() + 1;
                                ngramhashtable.put( substring, new Integer(count) );
                            }
                            else {
                                ngramhashtable.put( substring, new Integer(1) );
                            }
                        }
                }
            }
        }
    }

    /**
     * Any empty ngram hashtables are removed from the end of the list of ngram tables.
     *
     * @param longest_ngram The current longest ngram length.
     * @return The longest ngram length that still has a non-empty table.
     */
    private int trimEmptyTables( int longest_ngram ) {
        int ngram = longest_ngram;
        // Trim any empty ngram tables from the end of the list.
        while( ngram >= 2 && ((Hashtable)ngramtables.elementAt(ngram-2)).isEmpty() ) {
            ngramtables.removeElementAt(ngram-2);
            ngram--;
        }
        return ngram;
    }

    /**
     * Loops through the ngram tables finding the best ngram.
     *
     * @param longest_ngram The longest ngram length to consider.
     * @return The ngram with the highest score.
     */
    private String findBestNgram( int longest_ngram ) {
        Hashtable ngramcount;
        String substring = new String();
        int score;
        int highscore = 0;

        for( int ngram = 2; ngram <= longest_ngram; ngram++ ) {
            ngramcount = (Hashtable)ngramtables.elementAt(ngram-2);
            Enumeration enumeration = ngramcount.keys();
            while( enumeration.hasMoreElements() ) {
                String key = (String)enumeration.nextElement();
                int value = ((Integer)ngramcount.get(key)).intValue();
                // Score is length times (count + 1). A 6-character ngram seen 3 times scores 24,
                // as does an 8-character one seen twice; with >= a tie goes to the one visited
                // later, which for different lengths is the longer.
                score = key.length() * (value + 1);
                if( score >= highscore ) {
                    highscore = score;
                    substring = key;
                }
            }
        }
        return substring;
    }

    /**
     * Finds occurrences of a substring and replaces the substring with a string table
     * reference. The reference may not cover the entire StringToken, so a token may be split
     * into up to three StringTokens. Tokens are not joined again after a replacement.
     *
     * @param substring The string to replace with a reference.
     */
    private void replaceSubstring( String substring ) {
        for( int i = 0; i < segments.size(); i++ ) {
            Vector tokens = ((StringSegment)segments.elementAt(i)).getTokens();
            for( int j = 0; j < tokens.size(); j++ ) {
                int type = ((StringToken)tokens.elementAt(j)).getType();
                String string = ((StringToken)tokens.elementAt(j)).getText();
                // Tokens with 0x80 set are already references (128–131) and are left as they are.
                if( ( type & 0x80 ) != 0 ) continue;
                int substringstart = string.indexOf(substring);
                if( substringstart == -1 ) continue;
                String prefix = string.substring( 0, substringstart );
                String suffix = string.substring( substringstart + substring.length() );
                if( !prefix.equals("") ) {
                    ((StringToken)tokens.elementAt(j)).setText(prefix);
                    // Maps an inline type to its string-table form. 3 (STR_I) becomes 131 (STR_T),
                    // and 64–66 (EXT_I_0–2) become 128–130 (EXT_T_0–2). Setting 0x80 and clearing
                    // 0x40 does both, e.g. (64|0x80)&0xBF = 0x80.
                    StringToken middle = new StringToken( substring, ( type | 0x80 ) & 0xBF );
                    tokens.insertElementAt( middle, ++j );
                }
                else {
                    ((StringToken)tokens.elementAt(j)).setType( ( type | 0x80 ) & 0xBF );
                    ((StringToken)tokens.elementAt(j)).setText(substring);
                }
                if( !suffix.equals("") ) {
                    // Replacing "XYZ" in an inline token "abcXYZdef" gives "abc" (3), "XYZ" (131)
                    // and "def" (3). The suffix is inserted just after the current index, so the
                    // loop visits it next and later occurrences in the same text are replaced too.
                    StringToken suffixstring = new StringToken( suffix, type );
                    tokens.insertElementAt( suffixstring, j+1 );
                }
            }
        }
    }

    /**
     * Collect all the segments of strings in the WbxmlNode tree.
     *
     * @param node The node whose segments and children are collected.
     */
    private void collectSegments( WbxmlNode node ) {
        // A childless token 44 is not written (see encodeTag), so its values are not collected.
        if( node.getTokenType() == 44 && !node.hasChildren() ) return;
        Enumeration enumeration = node.getAttributeTokens();
        while( enumeration.hasMoreElements() ) {
            int attribute = ((Integer)enumeration.nextElement()).intValue();
            switch( attribute ) {
                // String valued attributes and string content (255).
                case 5:
                case 12:
                case 15:
                case 18:
                case 21:
                case 22:
                case 24:
                case 25:
                case 33:
                case 36:
                case 37:
                case 38:
                case 39:
                case 42:
                case 46:
                case 50:
                case 54:
                case 74:
                case 77:
                case 84:
                case 85:
                case 255:
                    // Segments are collected depth first, a node's own attributes before its
                    // children, in attribute enumeration order. encodeNode and encodeTag consume
                    // `segments` by a running index in that same order, so this case list must
                    // stay identical to the one in encodeTag.
                    segments.addElement(node.getSegment(attribute));
                    break;
                default:
                    break;
            }
        }
        if( node.hasChildren() ) {
            WbxmlNode[] children = node.getChildren();
            for( int i = 0; i < children.length; i++ ) {
                collectSegments( children[i] );
            }
        }
    }

    /**
     * Encodes the collected strings into the string table, records the offset of each string
     * and prefixes the table with its total length.
     */
    private void writeStringTable()
            throws IOException {
        int stringlengths = 0;

        stringoffsets = new int[strings.size()];
        for( int i = 0; i < strings.size(); i++ ) {
            String string = (String)strings.elementAt(i);
            byte[] bytedata = stringencoder.encode( string, false );
            // Offsets are byte positions within the table data, not counting the length prefix.
            // For example, "hello" then "world" in a one-byte charset give offsets 0 and 6 and a
            // total of 12, each entry including its 0x00.
            stringoffsets[i] = stringlengths;
            stringlengths += ( bytedata.length + 1 );
            for( int j = 0; j < bytedata.length; j++ ) {
                stringtable.addElement(new Byte(bytedata[j]));
            }
            stringtable.addElement(new Byte((byte)0x00));
        }

        // The total string length has to be set after the string table is built, since
        // stringlengths changes as the string table is built.
        byte[] stringlength = MultiByteInt.encode(stringlengths);
        // Inserting at index 0 from the last byte to the first leaves the prefix bytes in their
        // original order ahead of the table.
        for( int i = stringlength.length-1; i >= 0; i-- ) {
            stringtable.insertElementAt(new Byte(stringlength[i]), 0 );
        }
    }
}
