/*
 * Reads local DTD files into a static table keyed by public id and hands each one out as a SAX
 * InputSource. Only the first constructed instance loads the table, after claiming the load
 * through claimLoad. Later instances share that table, and no instance tries the load again. If
 * loading throws, the table stays null and hasDtd returns false for every id.
 */
package com.velnodex.wap.a.a;

import com.velnodex.a.StreamUtil;
import com.velnodex.a.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.xml.sax.InputSource;

public class DtdResolver {

	private static Hashtable dtds;
	private static boolean initialized = true;

	public DtdResolver() {
		try {
			if ( !DtdResolver.claimLoad() ) return;

			dtds = DtdResolver.loadDtds();
		}
		catch ( Exception e ) {
			dtds = null; // No localdtds available at run-time
		}
	}

	/**
	 * Returns true to one caller only, and synchronized keeps two concurrent constructors from
	 * both loading.
	 */
	private synchronized static boolean claimLoad() {
		boolean claim = initialized;

		if ( claim ) initialized = false;

		return ( claim );
	}

	private static Hashtable loadDtds() throws Exception {
		Hashtable list;
		Hashtable dtdTable = new Hashtable();

		list = Util.loadProperties( "/content/wml/localDTDs.properties", null );

		for ( Enumeration keys = list.keys(); keys.hasMoreElements(); ) {
			String key = (String) keys.nextElement();
			String value = (String) list.get( key );

			// Each value must split on '=' into exactly two tokens, a public id and then a system
			// id; "X=y.dtd" stores file y.dtd under "X", and the property key is ignored.
			for ( StringTokenizer st = new StringTokenizer( value, "=" ); st.hasMoreTokens(); ) {
				if ( st.countTokens() != 2 ) throw new IOException(
						"Invalid \"/content/"
								+ "wml/localDTDs" + ".properties\" file" );

				key = st.nextToken();
				InputStream is = DtdResolver.openLocal( st.nextToken() );
				// A system id that cannot be opened is skipped instead of failing the whole load.
				if ( is != null ) {
					// store the DTD bytes under its public id
					dtdTable.put( key, StreamUtil.readAll( is ) );
				}
			}
		}

		return ( dtdTable );
	}

	private static InputStream openLocal( String systemid ) {
		try {
			// A system id without ':' is tried first under user.dir, then through Util.openResource, and finally
			// as a URL, which fails as malformed and returns null.
			if ( systemid.indexOf( ':' ) == -1 ) {
				String path = System.getProperty( "user.dir" ).replace(
						File.separatorChar, '/' );
				// With user.dir "C:\app" and system id "a.dtd", this gives "file:C:/app/a.dtd".
				path = new StringBuffer( "file:" ).append( path ).append( "/" ).append(
						systemid ).toString();

				try {
					return ( ( new URL( path ) ).openStream() );
				}
				catch ( IOException e ) {
					InputStream is = Util.openResource( systemid, null );
					if ( is != null ) return ( is );
				}
			}
			return ( ( new URL( systemid ) ).openStream() );
		}
		catch ( MalformedURLException une ) {
			return ( null );
		}
		catch ( IOException ioe ) {
			return ( null );
		}
	}

	public boolean hasDtd( String publicId ) {
		return ( ( dtds != null ) && dtds.containsKey( publicId ) );
	}

	/**
	 * Call this only after hasDtd returns true for the same id, because an unknown id yields null
	 * bytes.
	 */
	public InputSource getDtd( String publicId ) {
		byte[] dtdBytes = (byte[]) dtds.get( publicId );
		return ( new InputSource( new ByteArrayInputStream( dtdBytes ) ) );
	}
}
