package com.velnodex.wap.a.a;

import com.velnodex.wap.a.DeckContext;
import com.velnodex.wap.a.Token;
import com.velnodex.wap.a.ParsedString;
import com.velnodex.wap.a.DeckNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
* WmlHandler - Wml parse constructs an intermediate form of the WML
* file.
*/
public
class WmlHandler extends HandlerBase
{
    /** root node */
    private DeckNode        root;

    /** The current element being processed */
    private DeckNode        current;

    /** Locator object to determine location of SAX events */
    private Locator locator;

    /** length of the longest text found in the wml */
    private int     maxLength;

    /** Error count */
    private int     errorCount;

    /** Error limit */
    private int     errorLimit;

    /** Entity reference table */
    private Hashtable          entities;

    /** Names already used by name attributes */
    private Vector   names              = new Vector();

    /** Properties structure for the tokens */
    private Properties           tokens;

    /** Properties structure for the Defaults */
    private Properties           defaults;

    /** Properties structure for certain attribute values that are keywords */
    private Properties           attrValues;

    /** meta list */
    private Vector            metaList;

    /** The context for variables */
    private DeckContext              context;

    /** Whether to include the current parsing object in the WBTTree */
    private boolean include;

    /** whether there is a space pending to be added to the token */
    private boolean pendingSpace;

    /** Local copies of DTDs */
    private DtdResolver dtdResolver = new DtdResolver();


    /**
    * WmlHandler() - Constructor
    *
    * @throws IOException
    */
    @SuppressWarnings("unchecked")
    public WmlHandler(int errorLimit) throws IOException
    {
        // Entity table
        entities = new Hashtable();

        // Context object
        context = new DeckContext();

        // meta list
        metaList = new Vector();

        // token list
        tokens = new Properties();
        // Each entry's value is a run of "value<hex>" segments, each closed by '>'. findOffset,
        // parseHexCode and tokenLength all depend on that layout.
        try (InputStream in = getClass().getResourceAsStream("/wml/tokens.properties")) { tokens.load(in); }
        // The "null" prefix marks a fixup value: any attribute value that matches no listed prefix
        // falls back to this segment's code, 50 hex.
        tokens.put("xml:lang","null<50>"); // token for the xml:lang attribute

        // Defaults list
        defaults = new Properties();
        // Keys are element_attribute_value. An attribute whose exact value is listed here is a
        // default and gets no output at all.
        try (InputStream in = getClass().getResourceAsStream("/wml/defaults.properties")) { defaults.load(in); }

        // Attribute values
        attrValues = new Properties();
        // Holds a "size" count plus entries keyed 0..size-1, each "keyword=hexcode". splitKeywords
        // reads it in that order.
        try (InputStream in = getClass().getResourceAsStream("/wml/attrvalue.properties")) { attrValues.load(in); }

        maxLength  = 0;
        errorCount = 0;
        this.errorLimit = errorLimit;
    }


    /**
    * getRoot()
    */
    public
    DeckNode getRoot()
    {
        return root;
    }

    /**
    * getMetaList()
    */
    public
    Vector getMetaList()
    {
        return metaList;
    }


    /**
    * getMaxLength()
    */
    public
    int getMaxLength()
    {
        return maxLength;
    }


    public
    void setDocumentLocator (Locator locator)
    {
        this.locator = locator;
    }


    /**
    * getErrorCount()
    */
    public
    int getErrorCount()
    {
        return errorCount;
    }


    /**
    * addEntity
    */
    public
    void addEntity(String key, String value)
    {
        entities.put(key, value);
    }


    /**
    * resolveEntity()
    */
    public
    InputSource resolveEntity(String publicId, String SystemId)
    {
        if(publicId != null)
        {
            if(entities.containsKey(publicId))
            {
                String urlSrc = (String) entities.get(publicId);

                // A source with no colon is taken as a path relative to the working directory,
                // with backslashes made into URL slashes.
                if(urlSrc.indexOf(':') == -1)
                {
                    urlSrc = "file:"
                    + System.getProperty("user.dir").replace('\\','/')
                    + "/"
                    + urlSrc;
                }

                try
                {
                    // On a malformed URL or an I/O failure this falls through to the local DTDs.
                    return new InputSource(new URL(urlSrc).openStream());
                }
                catch(MalformedURLException mE)
                {
                }
                catch(IOException ioE)
                {
                }
            }

            if(dtdResolver.hasDtd(publicId))
                return dtdResolver.getDtd(publicId);
        }

        // Anything else resolves to empty content, so a DOCTYPE never reaches the network.
        return new InputSource(new StringReader(""));
    }


    public
    void startDocument() throws SAXException
    {
    }

    /**
    * handle the start of an element
    */
    public
    void startElement(String name, AttributeList attrs)
    throws SAXException
    {
        // A space carried over from earlier text must not run into the first attribute value.
        pendingSpace = false;
        DeckNode   element = null;

        // Tag token code
        int tagCode = Integer.parseInt(tokens.getProperty(name),16);

        // This is set again for every element, so an excluded meta only affects its own matching
        // endElement.
        include = true;

        if(tagCode == 48)
            include = parseMeta(attrs);

        // reset the list of used names
        if(tagCode == 39 || tagCode == 59)
            names.removeAllElements();   // Reset Names

        // if name attribute is used then see if it is unique
        if(tagCode == 40)
            checkName(attrs);

        // The root node is made whatever include is. A second root element would replace the tree
        // built so far.
        if(tagCode == 63) // Create the root node
        {
            root = new DeckNode(null,tagCode,false,context);
            current = root;
            element = root;
        }
        else if(include) // Create a node an entry to the WBXML tree
        {
            // A node is only attached when it is included. Excluded elements also skip their
            // attributes, since startElement returns below.
            element = new DeckNode(current, tagCode, false, context);
            current.addChild(element);
            current = element;
        }

        // Parse each attribute and add its value to the node
        if(!include)   // Don't productionize if it wasnt attached to the WBXML tree
            return;

        int attrCount = attrs.getLength();

        for (int i = 0;i < attrCount; i++)
        {
            String defAttr = new StringBuffer(name)
            .append("_")
            .append(attrs.getName(i))
            .append("_")
            .append(attrs.getValue(i))
            .toString();

            // Build the attribute representation using it's internal hex code
            // representation and store as a hexbuffer
            if(defaults.getProperty(defAttr)== null)
            {
                String token = tokens.getProperty(attrs.getName(i));

                String value = attrs.getValue(i);

                // setup the code for attribute
                int attrCode;

                int offset = findOffset(token,value);

                // With an empty value the prefix match is ignored and the fixup segment is used
                // instead.
                if(offset != -1 && value.length() != 0) // prefix match
                {
                    // The matched prefix is removed, so only the rest of the value is encoded as
                    // text. For "httpx" against a segment "http<4A>", the remainder is "x".
                    value = value.substring(tokenLength(token, offset));
                }
                else // check that the token contains fixup value
                {
                    // If the token has no "null" segment, the value cannot be encoded and the
                    // error is fatal. It does not go through error().
                    offset = token.indexOf("null");

                    if(offset == -1)
                        throw new SAXParseException("Value " + attrs.getValue(i) +
                                                    " is not valid in Attribute " +
                                                    attrs.getName(i),locator);
                }

                attrCode = parseHexCode(token, offset);

                ParsedString parsed= parseText(value);
                // Each attribute value is encoded on its own, so a trailing space must not carry
                // into the next one.
                pendingSpace = false;
                splitKeywords(parsed);
                element.setAttribute(attrCode,parsed);
            }
        } // loop
    } // startElement


    /**
    * findOffset - Find the offset of the value
    */
    private
    int findOffset(String attrToken, String value)
    {
        StringTokenizer st = new StringTokenizer(attrToken, ">");

        int offset = 0;

        while(st.hasMoreTokens())
        {
            String str = st.nextToken();

            // Segments are split on '>', so each one looks like "value<hex". The offset moves past
            // each segment plus its delimiter. A value that starts with a listed prefix matches it;
            // the "null" fixup segment matches no value here.
            String prefix = str.substring(0,str.indexOf('<'));
            if(!prefix.equals("null") && value.startsWith(prefix))
                return offset;

            offset += str.length()+1;
        }

        return -1;
    }


    /**
    * parseMeta()
    */
    private
    boolean parseMeta(AttributeList attrs)
    {
        int attrCount = attrs.getLength();

        boolean metaFlag    = true;   // included into tree or not
        boolean equivFound  = false;  // http-equiv attribute present
        // Both start empty, so a meta with http-equiv but no content is still listed, as "name=".
        String  hEquiv      = new String();
        String  description = new String();

        for (int i = 0; i < attrCount; i++)
        {
            String name = attrs.getName(i);
            if(name.equals("http-equiv"))
            {
                hEquiv = attrs.getValue(i);
                equivFound = true;
            }

            if(name.equals("content"))
                description = attrs.getValue(i);

            // A meta with forua="false" is left out of the tree, but its http-equiv entry is still
            // recorded.
            if(name.equals("forua") && attrs.getValue(i).equals("false"))
                metaFlag = false;
        }

        // Only metas with http-equiv go into the list
        if(equivFound)
            metaList.addElement(new String(hEquiv+"="+description));

        return metaFlag;
    } // parseMeta


    /**
    * parseHexCode - Extract the hex code that follows the offset
    */
    private
    int parseHexCode(String token, int offset)
    {
        // position at the start of token hex code specifier
        while(token.charAt(offset)!='<')
            ++offset;

        // This skips the '<' itself, so the hex digits begin at offset.
        ++offset;

        // Extract the hex string between the < and > delimiters
        String hexStr = new String();

        while (token.charAt(offset)!='>')
            hexStr += token.charAt(offset++);

        // parse as hex value
        return Integer.parseInt(hexStr,16);
    }


    /**
    * tokenLength
    */
    private
    int tokenLength(String token, int offset)
    {
        String val = new String();

        while(token.charAt(offset)!='<')
            val += token.charAt(offset++);

        return val.length();
    }


    /**
    * splitKeywords
    */
    private
    void splitKeywords(ParsedString parsed)
    {
        // Entries are inserted into this same vector while it is walked. New text pieces after j
        // are visited later and may split again.
        Vector elements = parsed.getTokens();

        // the size is read each pass as elements are inserted
        for(int j = 0; j < elements.size(); ++j)
        {
            Token element = (Token) elements.elementAt(j);

            // Only plain text pieces, type 3, are searched for keywords.
            if(element.getType() == 3)
            {
                // remove any key words and insert as single element
                String str = element.getText();

                // Find the keyword, extract and encode into hex value
                int attrKeySize = Integer.parseInt(attrValues.getProperty("size"));

                for(int i = 0; i < attrKeySize; ++i)
                {
                    String key = attrValues.getProperty(Integer.toString(i));

                    StringTokenizer token = new StringTokenizer(key,"=");

                    String ckey = token.nextToken();

                    int code = Integer.parseInt(token.nextToken(),16);

                    // Each later keyword is searched only in the text before the last match,
                    // because str is cut back to preStr below.
                    int keyPos = str.indexOf(ckey);

                    // If the keyword is found
                    if(keyPos!=-1)
                    {
                        // For "abcKEYdef" this gives preStr "abc" and postStr "def", which become
                        // text, keyword and text pieces.
                        String preStr  = str.substring(0,keyPos);
                        String postStr = str.substring(keyPos+ckey.length());

                        // Replace the original element with the keyword
                        if(preStr.equals(""))
                        {
                            // With nothing before the keyword, the piece itself becomes the
                            // keyword code.
                            element.setType(code);

                            // Handle post keyword text
                            if(!postStr.equals(""))
                                elements.insertElementAt(new Token(postStr,3), j+1);

                        }
                        else // Keyword after some text
                        {
                            element.setText(preStr);
                            elements.insertElementAt(new Token("",code), j+1);

                            // Handle post keyword text
                            if(!postStr.equals(""))
                                elements.insertElementAt(new Token(postStr, 3), j+2);
                        }

                        // Set back to preStr text
                        str = preStr;
                    }
                }
            }
        }
    }


    /**
    * checkName() - Check that the name of the element is unique
    *
    * @param attrs the attribute list of an element to check
    * @throws SAXException if the name has already been used and the error limit is reached
    */
    private
    void checkName(AttributeList attrs) throws SAXException
    {
        String name = attrs.getValue("name");

        if(name != null)
        {
            // A repeat counts toward the error limit rather than stopping the parse straight away.
            // Names reset at tag codes 39 and 59.
            if(names.contains(name))
                error(new SAXParseException("There are do elements with the same name attribute "
                                            + "\"" + name + "\"",locator));
            else
                names.addElement(name);
        }
    }


    /**
    * endElement - Move back up to the parent node
    */
    public
    void endElement(String name)
    throws SAXException
    {
        // The element excluded at start is skipped once and include is restored. Children of an
        // excluded element were never tracked, so their ends also reach this branch.
        if(!include)   // Don't productionize if it wasnt attached to the WBXML tree
        {
            include = true;
            return;
        }

        // This moves back up to the parent.
        current = current.getParent();
    }


    /**
    * characters - Deal with the cdata content of an element
    */
    public
    void characters(char[] c, int start, int len)
    throws SAXException
    {
        String str = new String(c, start, len);

        int strLength = str.length();
        boolean textFlag = false;

        // Only keep text that contains non-whitespace characters
        for(int i = 0; i < strLength; ++i)
        {
            if(!Character.isWhitespace(str.charAt(i)))
            {
                textFlag = true;
                break;
            }
        }

        // Whitespace-only character runs are dropped, so formatting between tags makes no nodes.
        if(textFlag)
        {
            ParsedString parsed = parseText(str);

            // Copy the parsed text into the elements buffer
            DeckNode element = new DeckNode(current,255,false,context);

            element.setAttribute(255,parsed);
            current.addChild(element);
        }
    }


    /**
    * error()
    */
    public
    void error (SAXParseException e) throws SAXException
    {
        errorCount++;

        // A limit of 0 or less prints nothing, and the first error then throws, because errorCount
        // >= errorLimit.
        if(errorLimit > 0)
        {
            System.err.println("Parsing error " + errorCount + ": Line " + e.getLineNumber());
            System.err.println("   " + e.getMessage());
        }

        if(errorCount >= errorLimit)
            throw new SAXException(e.getLineNumber() + ":" + e.getMessage());
    }


    /**
    * fatalError()
    */
    public
    void fatalError (SAXParseException e) throws SAXException
    {
        errorCount++;

        if(errorLimit > 0)
        {
            System.err.println("Parsing error " + errorCount + ": Line " + e.getLineNumber());
            System.err.println("   " + e.getMessage());
        }

        if(errorCount >= errorLimit)
            throw new SAXException(e.getLineNumber() + ":" + e.getMessage());
    }


    /**
    * warning()
    */
    public void warning (SAXParseException e) throws SAXParseException {}


    /**
    * parseText
    */
    private
    ParsedString parseText(String str)
    throws SAXException
    {
        ParsedString parsed = new ParsedString(context);

        int strLength = str.length();
        String tempStr = new String();
        boolean textFlag = true;

        // Handle the pending space from the previous string
        if(pendingSpace)
        {
            // The carried space is kept only when the new text starts with a non-blank. Otherwise
            // the normal whitespace folding adds one.
            if(!Character.isWhitespace(str.charAt(0)))
            {
                // add the pending space
                tempStr += ' ';
                pendingSpace = false;
            }
        }

        for(int i = 0; i < strLength; ++i)
        {
            // Normalize to spaces whilst adding new data to temp ptr
            if(Character.isWhitespace(str.charAt(i)))
            {
                // Runs of whitespace collapse to one space.
                if(textFlag)
                {
                    textFlag  = false;
                    tempStr  += ' ';
                }
            }
            else
            {
                if(str.charAt(i) == '$')
                {
                    // A variable reference must follow the $
                    if(++i == strLength || Character.isWhitespace(str.charAt(i)))
                        throw new SAXParseException("Variable ref expected",locator);

                    // "$$" is a literal dollar sign.
                    if(str.charAt(i) == '$') // format is $$
                    {
                        tempStr += str.charAt(i);
                        textFlag = true;
                        continue;
                    }

                    // If there is cached data then pump it out
                    if(tempStr.length()>0)
                    {
                        parsed.addToken(tempStr,3);

                        textFlag = false;

                        // Track the longest text
                        if(tempStr.length()>maxLength)
                            maxLength = tempStr.length();

                        tempStr = "";
                    }

                    String vName = new String();
                    String cCode = new String();

                    // Find the delimiters of the variable reference
                    int varStop   = str.indexOf(')',i);
                    int convStart = str.indexOf(':',i);
                    int nextVar   = str.indexOf('$',i);

                    // No further variable reference
                    if(nextVar == -1)
                        nextVar = str.length()+1;  // Set it out of bounds

                    // Bracketed only if "(" opens it and ")" comes before the next variable
                    if((str.charAt(i) != '(')||(varStop == -1)||(varStop > nextVar))
                    {
                        // JUst a regular old variable: letters, digits and '_'
                        while(i < strLength && (Character.isLetterOrDigit(str.charAt(i)) || str.charAt(i) == '_'))
                            vName += str.charAt(i++);

                        // Add the variable
                        parsed.addToken(vName, parseConversion(cCode));
                        textFlag = true;

                        // The character that ended the variable is read again as text
                        --i;
                    }
                    else   // varStop <= nextVar
                    {
                        ++i; // skip the opening bracket

                        // A colon inside the brackets splits off a conversion code, as in
                        // "$(x:e)".
                        if((convStart != -1)&&(convStart <= varStop))
                        {
                            while(str.charAt(i)!=':') // Extract the variable name
                                vName += str.charAt(i++);

                            ++i; // goto the conversion code

                            while(str.charAt(i)!=')') // Extract the conversion code
                                cCode += str.charAt(i++);
                        }
                        else
                        {
                            while(str.charAt(i)!=')') // Extract the variable name
                                vName += str.charAt(i++);
                        }

                        parsed.addToken(vName,parseConversion(cCode));
                        textFlag = true;
                    }
                } // non variable character
                else
                {
                    tempStr += str.charAt(i);
                    textFlag = true;
                }
            }
        }

        // Dump anything left in the temp string
        if(tempStr.length()>0)
        {
            parsed.addToken(tempStr,3);

            // Track the longest text
            if(tempStr.length()>maxLength)
                maxLength = tempStr.length();

            // Text ending in a non-blank leaves a space pending, so it will not join the next text
            // segment.
            if(!Character.isWhitespace(tempStr.charAt(tempStr.length()-1)))
                pendingSpace = true;
        }

        return parsed;
    } // parseText


    /**
    * parseConversion
    */
    private
    int parseConversion(String cCode)
    throws SAXException
    {
        // An empty code or "noesc" gives 66, "unesc" gives 65 and "escape" gives 64. Matching
        // ignores case.
        if(cCode.equals("")||(cCode.equalsIgnoreCase("n"))||(cCode.equalsIgnoreCase("noesc")))
            return 66;
        else if((cCode.equalsIgnoreCase("u"))||(cCode.equalsIgnoreCase("unesc")))
            return 65;
        else if((cCode.equalsIgnoreCase("e"))||(cCode.equalsIgnoreCase("escape")))
            return 64;
        else
        {
            throw new SAXParseException("Invalid variable syntax: bad conversion code: "
                                        + cCode,
                                        locator);
        }
    }
}
