package com.velnodex.wap.a.a;

import com.velnodex.a.k;
import com.velnodex.wap.a.a_2;
import com.velnodex.wap.a.d;
import com.velnodex.wap.a.f;
import com.velnodex.wap.a.g;

import java.io.IOException;
import java.io.StringReader;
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
 * SAX handler that builds a tree of WML nodes from the parsed document,
 * collecting the meta headers and counting parse errors.
 * 
 * @see org.xml.sax.HandlerBase
 */

public class WmlHandler extends HandlerBase {

	private g currentNode, root;

	private Locator locator;



	private int maxLength;

	private int errorCount;

	private int maxErrors;



	private Vector seenNames;

	private static Properties tokenMap, defaultsMap, attrValues;

	private a_2 context;

	private Vector headers;

	private boolean emit, pendingSpace, trailingSpace;

	private DtdResolver dtdResolver = new DtdResolver();

	static {
		try {
			// Load the required properties files
			tokenMap = k.if_( "/content/wml/tokens_1_1.properties", null );
			// xml:lang has no fixed values, so it is mapped straight to the "null" entry with code
			// 0x50 and any value falls through to that code.
			tokenMap.put( "xml:lang", "null<50>" );
			defaultsMap = k.if_( "/content/wml/defaults_1_1.properties", null );
			attrValues = k.if_( "/content/wml/attrvalue_1_1.properties", null );
		}
		catch ( Exception e ) {}
	}

	/**
	 * Constructs this object, determining whether to show output.
	 * 
	 * @param maxErrors
	 *            a <code>int</code> indicating how many error conditions to
	 *            ignore before failing.
	 */

	public WmlHandler ( int maxErrors ) throws IOException {
		this.seenNames = new Vector();

		this.context = new a_2();
		this.headers = new Vector();
		this.maxLength = 0;
		this.errorCount = 0;
		this.maxErrors = maxErrors;
	}

	/**
	 * Returns the root node of the parsed tree.
	 * 
	 * @return the root node of the parsed tree.
	 */

	public g getRoot() {
		return ( this.root );
	}

	/**
	 * Returns a <code>Vector</code> which contains the headers of the document.
	 * 
	 * @return Returns a <code>Vector</code> which contains the headers of the
	 *         document.
	 */

	public Vector getHeaders() {
		return ( this.headers );
	}

	/**
	 * Returns the maximum length of any plain text run parsed so far.
	 * 
	 * @return the maximum length of any plain text run.
	 */

	public int getMaxLength() {
		return ( this.maxLength );
	}

	public void setDocumentLocator( Locator locator ) {
		this.locator = locator;
	}

	/**
	 * Returns the number of errors reported while parsing the source.
	 * 
	 * @return the number of errors reported while parsing the source.
	 */

	public int getErrorCount() { return ( this.errorCount ); }

	/**
	 * Uses a look-up against the table of local DTD files.
	 * 
	 * @param publicId
	 *            a <code>String</code>
	 * @param systemId
	 *            a <code>String</code>
	 * @return Returns an <code>InputSource</code> denoting where the DTD may be
	 *         obtained. Entities without a local DTD resolve to empty content.
	 */

	public InputSource resolveEntity( String publicId, String systemId ) {
		if ( ( publicId != null ) && this.dtdResolver.hasDtd( publicId ) )
			return ( this.dtdResolver.getDtd( publicId ) );
		return ( new InputSource( new StringReader( "" ) ) );
	}

	public void startDocument() throws SAXException {
		this.trailingSpace = false;
	}

	public void startElement( String name, AttributeList atts )
			throws SAXException {
		this.pendingSpace = false;
		// Every element name must have an entry in tokenMap; a missing name yields a null string
		// and parseInt throws NumberFormatException rather than a SAX error.
		int code = Integer.parseInt( (String) tokenMap.getProperty( name ), 16 );
		g newNode = null;
		emit = true;
		switch ( code ) {
		case 0x20:
			this.trailingSpace = true;
			break;
		case 0x26:
			this.trailingSpace = true;
			break;
		case 0x27:
			this.seenNames.removeAllElements();
			break;
		case 0x3b:
			this.seenNames.removeAllElements();
			break;
		case 0x28:
			checkNameAttr( atts );
			break;
		case 0x30:
			// A meta element with forua="false" turns off emit, so neither it nor its attributes
			// are added to the tree; endElement then turns emit back on without moving up a level.
			this.emit = handleMeta( atts );
			break;
		}

		if ( code == 0x3f ) {
			newNode = new g( null, code, false, this.context );
			this.root = newNode;
			currentNode = newNode;
		}
		else if ( this.emit ) {
			newNode = new g( this.currentNode, code, false, this.context );
			this.currentNode.a( newNode );
			this.currentNode = newNode;
		}

		// encode the attributes of emitted elements
		if ( this.emit ) {
			for ( int i = 0, len = atts.getLength(); i < len; ++i ) {
				String key = new StringBuffer( String.valueOf( name ) ).append(
						"_" ).append( atts.getName( i ) ).append( "_" ).append(
						atts.getValue( i ) ).toString();
				// skip attributes that have their default value
				if ( defaultsMap.getProperty( key ) == null ) {
					String s = (String) tokenMap.getProperty( atts.getName( i ) );
					String token = atts.getValue( i );
					// The token-map entry is a run of value<hexcode> pairs. A value with no listed
					// pair, or an empty value, falls back to the "null<..>" pair and keeps its
					// whole text.
					int index = indexOfToken( s, token );
					if ( ( index == -1 ) || ( token.length() == 0 ) ) {
						index = s.indexOf( "null" );
						if ( index == -1 ) throw new SAXParseException(
								"Value " + atts.getValue( i ) + " "
										+ "is not valid in Attribute "
										+ atts.getName( i ), locator );
					}
					else
						token = (String) token.substring( tokenLength( s, index ) );

					int attrCode = this.parseCode( s, index );
					f text = this.parseText( token );
					// An attribute value never begins with the space left over from earlier
					// character data.
					pendingSpace = false;
					splitVariables( text );
					newNode.a( attrCode, text );
				}
			}
		}
	}

	/**
	 * Gives the offset of the value<code> pair whose value equals token exactly, or -1. For
	 * "a<10>b<11>" and token "b", the offset is 4, since each pair takes its own length plus the
	 * '>' that was split off.
	 */
	private int indexOfToken( String s, String token ) {
		int index = 0;
		for ( StringTokenizer st = new StringTokenizer( s, ">" ); st.hasMoreTokens(); ) {
			String curr = st.nextToken();
			if ( curr.substring( 0, curr.indexOf( '<' ) ).equals( token ) ) return ( index );
			else
				index += curr.length() + 1;
		}
		return ( -1 );
	}

	private boolean handleMeta( AttributeList atts ) {
		int length = atts.getLength();
		String name = new String();
		String content = new String();
		boolean wapDevice = true, headerLine = false;

		for ( int i = 0; i < length; ++i ) {
			String s = atts.getName( i );
			if ( s.equals( "http-equiv" ) ) {
				name = atts.getValue( i );
				headerLine = true;
			}
			if ( s.equals( "content" ) ) content = atts.getValue( i );
			if ( s.equals( "forua" ) && atts.getValue( i ).equals( "false" ) )
				wapDevice = false;
		}

		if ( headerLine )
			headers.addElement( new String( new StringBuffer( String.valueOf( name ) ).append(
					"=" ).append( content ).toString() ) );
		return ( wapDevice );
	}

	/**
	 * Reads the hex digits between the first '<' at or after i and the next '>'. The entry must
	 * hold both characters or charAt runs off the end of the string.
	 */
	private int parseCode( String s, int i ) {
		while ( s.charAt( i ) != '<' )
			++i;
		++i;
		String token = new String();
		while ( s.charAt( i ) != '>' ) {
			token = new StringBuffer( String.valueOf( token ) ).append(
					s.charAt( i ) ).toString();
			++i;
		}
		return ( Integer.parseInt( token, 16 ) );
	}

	/**
	 * Gives the length of the value part of the pair that starts at i, counting up to its '<'.
	 */
	private int tokenLength( String s, int i ) {
		String token = new String();
		while ( s.charAt( i ) != '<' ) {
			token = new StringBuffer( String.valueOf( token ) ).append(
					s.charAt( i ) ).toString();
			++i;
		}
		return ( token.length() );
	}

	/**
	 * Plain text fragments (type 0x03) are searched for each token from attrValues, in index order
	 * 0..size-1. A match turns into a fragment holding that code, and any text before or after it
	 * stays as a separate 0x03 fragment. The fragments that get inserted are visited again by
	 * later passes of i.
	 */
	private void splitVariables( f lineText ) {
		Vector textVector = lineText.int_();
		// replace known attribute value tokens inside the text fragments
		for ( int i = 0; i < textVector.size(); ++i ) {
			d currFragment = (d) textVector.elementAt( i );
			if ( currFragment.a() == 0x03 ) {
				String varText = currFragment.if_();
				int size = Integer.parseInt( (String) attrValues.getProperty( "size" ) );

				for ( int j = 0; j < size; ++j ) {
					String s = (String) attrValues.getProperty( Integer.toString( j ) );
					// entries have the form token=hex code
					StringTokenizer st = new StringTokenizer( s, "=" );
					String token = st.nextToken();
					int code = Integer.parseInt( st.nextToken(), 0x10 );
					int tokenIndex = varText.indexOf( token );
					if ( tokenIndex != -1 ) {
						String before = (String) varText.substring( 0, tokenIndex );
						String after = (String) varText.substring( tokenIndex + token.length() );
						// edit the current d
						if ( before.equals( "" ) ) {
							currFragment.a( code );
							if ( !after.equals( "" ) ) {
								// add new d after this one
								d tempFragment = new d( after, 0x03 );
								textVector.insertElementAt( tempFragment, i + 1 );
							}
						}
						else {
							currFragment.a( before );
							// add a new fragment holding the token code
							d tempFragment = new d( "", code );
							// add new d right after this one
							textVector.insertElementAt( tempFragment, i + 1 );
							if ( !after.equals( "" ) ) {
								// add another one with what comes after the
								// token
								d tempFragment2 = new d( after, 0x03 );
								// add new d right after last one
								textVector.insertElementAt( tempFragment2, i + 2 );
							}
						}
						// Later tokens are searched for only in the text before the match, because
						// the tail has already moved into its own fragment.
						varText = (String) before;
					}
				}
			}
		}
	}

	/**
	 * Each do name must be unique within the enclosing element that cleared seenNames (0x27 or
	 * 0x3b). A duplicate is reported through error(), which can stop the parse.
	 */
	private void checkNameAttr( AttributeList atts ) throws SAXException {
		String name = atts.getValue( "name" );
		if ( name != null ) {
			if ( this.seenNames.contains( name ) ) {
				error( new SAXParseException(
						"There are do elements with the same name "
								+ "attribute \"" + name + "\"", locator ) );
				return;
			}
			this.seenNames.addElement( name );
		}
	}

	public void endElement( String name ) throws SAXException {
		if ( this.emit ) this.currentNode = this.currentNode.new_();
		else
			this.emit = true;
	}

	public void characters( char[] buffer, int start, int length )
			throws SAXException {
		String s = new String( buffer, start, length );
		boolean hasOtherThanWhitespace = false;

		int len = s.length();
		// A chunk that starts with a line break and has no spaces is indentation only. It adds no
		// node but asks that one space go before the next text.
		if ( ( len > 0 ) && ( s.indexOf( ' ' ) == -1 )
				&& ( ( s.charAt( 0 ) == '\n' ) || ( s.charAt( 0 ) == '\r' ) ) ) pendingSpace = true;
		else
			for ( int i = 0; ( i < len ) && !hasOtherThanWhitespace; ++i )
				if ( !Character.isWhitespace( s.charAt( i ) ) )
					hasOtherThanWhitespace = true;

		if ( hasOtherThanWhitespace ) {
			f node = this.parseText( s );
			g PCDataNode = new g( this.currentNode, 0xff, false, this.context );
			PCDataNode.a( 0xff, node );
			this.currentNode.a( PCDataNode );
		}
	}

	private f parseText( String text ) throws SAXException {
		f lineText = new f( this.context );
		int len = text.length();
		boolean spaceAllowed = true;
		StringBuffer line = new StringBuffer();

		// add initial space unless removed
		if ( !this.trailingSpace && this.pendingSpace
				&& !Character.isWhitespace( text.charAt( 0 ) ) ) {
			line.append( ' ' );
			this.pendingSpace = false;
			spaceAllowed = false;
		}

		for ( int i = 0; i < len; ++i ) {
			if ( Character.isWhitespace( text.charAt( i ) ) ) {
				// replace whitespace but reduce consecutive to one space
				if ( spaceAllowed && !this.trailingSpace ) {
					spaceAllowed = false;
					line.append( ' ' );
				}
			}
			else if ( text.charAt( i ) == '$' ) {
				this.trailingSpace = false;
				this.pendingSpace = false;
				// A '$' has to be followed by a name, '(' or a second '$'; "$$" stands for a
				// single literal '$'.
				if ( ( ++i == len ) || Character.isWhitespace( text.charAt( i ) ) ) throw new SAXParseException(
						"Variable ref expected", locator );
				else if ( text.charAt( i ) == '$' ) {
					spaceAllowed = true;
					line.append( text.charAt( i ) );
				}
				else {
					if ( line.length() > 0 ) {
						lineText.a( line.toString(), 3 );
						if ( line.length() > this.maxLength ) this.maxLength = line.length();
						line = new StringBuffer();
						spaceAllowed = false;
					}

					StringBuffer variable = new StringBuffer();
					StringBuffer conversion = new StringBuffer();
					boolean identChar = true;
					int colon = text.indexOf( ':', i );
					int bracket = text.indexOf( ')', i );
					int dollar = text.indexOf( '$', i );
					// The dollar value is worked out but never read below.
					if ( dollar == -1 ) dollar = text.length() + 1;

					// parenthesised variable reference
					if ( text.charAt( i ) == '(' ) {
						i++;

						// check conversion code was present
						if ( ( colon != -1 ) && ( colon <= bracket ) ) {
							for ( ; i < len; ++i ) {
								if ( text.charAt( i ) == ':' ) {
									break;
								}
								else if ( this.isIdentChar( text.charAt( i ),
										identChar ) ) {
									variable.append( text.charAt( i ) );
								}
								else {
									error( new SAXParseException(
											"Illegal character in variable "
													+ "encoding: "
													+ text.charAt( i ),
											locator ) );
									break;
								}
								identChar = false;
							}

							++i;
							for ( ; i < len; ++i ) {
								if ( text.charAt( i ) == ')' ) break;
								else
									conversion.append( text.charAt( i ) );
							}
						}
						else {
							for ( ; i < len; ++i ) {
								if ( text.charAt( i ) == ')' ) break;
								else if ( this.isIdentChar( text.charAt( i ),
										identChar ) ) {
									variable.append( text.charAt( i ) );
								}
								else {
									error( new SAXParseException(
											"Illegal character in variable "
													+ "name: "
													+ text.charAt( i ),
											locator ) );
									break;
								}
								identChar = false;
							}
						}

						lineText.a( variable.toString(),
								conversionCode( conversion.toString() ) );
						spaceAllowed = true;
					}
					// no conversion code
					else {
						for ( ; i < len; ++i ) {
							if ( this.isIdentChar( text.charAt( i ), identChar ) ) variable.append( text.charAt( i ) );
							else
								break;
							identChar = false;
						}
						lineText.a( variable.toString(),
								conversionCode( conversion.toString() ) );
						spaceAllowed = true;
						// Steps back so that the outer loop's ++i sees the character that ended
						// the name.
						--i;
					}
				}
			}
			else {
				spaceAllowed = true;
				this.pendingSpace = false;
				this.trailingSpace = false;
				line.append( text.charAt( i ) );
			}
		}

		if ( line.length() > 0 ) {
			// A run that ends in a space sets trailingSpace, so the next text or attribute does
			// not add another space.
			if ( line.charAt( line.length() - 1 ) == ' ' ) this.trailingSpace = true;
			lineText.a( line.toString(), 3 );
			if ( line.length() > this.maxLength ) this.maxLength = line.length();
		}

		return ( lineText );
	}

	public void error( SAXParseException spe ) throws SAXException {
		errorCount++;
		// If maxErrors is 0 or less, nothing is printed and the first error throws, since
		// errorCount>=maxErrors always holds.
		if ( maxErrors > 0 ) {
			System.err.println( new StringBuffer( "Parsing error " ).append(
					errorCount ).append( ": Line " ).append(
					spe.getLineNumber() ).toString() );

			System.err.println( new StringBuffer( "   " ).append(
					spe.getMessage() ).toString() );
		}
		if ( errorCount >= maxErrors ) throw new SAXException(
				new StringBuffer( String.valueOf( spe.getLineNumber() ) ).append(
						":" ).append( spe.getMessage() ).toString() );
	}

	public void fatalError( SAXParseException spe ) throws SAXException {
		errorCount++;
		if ( maxErrors > 0 ) {
			System.err.println( new StringBuffer( "Parsing error " ).append(
					errorCount ).append( ": Line " ).append(
					spe.getLineNumber() ).toString() );

			System.err.println( new StringBuffer( "   " ).append(
					spe.getMessage() ).toString() );
		}
		if ( errorCount >= maxErrors ) throw new SAXException(
				new StringBuffer( String.valueOf( spe.getLineNumber() ) ).append(
						":" ).append( spe.getMessage() ).toString() );
	}

	public void warning( SAXParseException spe ) throws SAXParseException {}

	// check if a character is a valid identifier
	private boolean isIdentChar( char c, boolean isFirst ) {
		if ( isFirst ) {
			if ( ( ( c >= 'a' ) && ( c <= 'z' ) )
					|| ( ( c >= 'A' ) && ( c <= 'Z' ) ) || ( c == '_' ) ) return ( true );
		}
		else if ( ( ( c >= 'a' ) && ( c <= 'z' ) )
				|| ( ( c >= 'A' ) && ( c <= 'Z' ) )
				|| ( ( c >= '0' ) && ( c <= '9' ) ) || ( c == '_' ) ) return ( true );
		return ( false );
	}

	private int conversionCode( String conversionKey ) throws SAXException {
		// An empty conversion and n/noesc give 66, u/unesc give 65, and e/escape give 64. An
		// unknown code counts as an error and falls back to 66 if parsing goes on.
		if ( conversionKey.equals( "" )
				|| conversionKey.equalsIgnoreCase( "n" )
				|| conversionKey.equalsIgnoreCase( "noesc" ) )
			return ( 66 );
		else if ( conversionKey.equalsIgnoreCase( "u" )
				|| conversionKey.equalsIgnoreCase( "unesc" ) )
			return ( 65 );
		else if ( conversionKey.equalsIgnoreCase( "e" )
				|| conversionKey.equalsIgnoreCase( "escape" ) )
			return ( 64 );
		else
			error( new SAXParseException(
					"Invalid variable syntax: bad conversion code: "
							+ conversionKey, locator ) );

		return ( 66 );
	}
}
