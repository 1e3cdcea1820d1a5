package com.velnodex.wap.wmlscript.lib;

import com.velnodex.a.i;
import com.velnodex.a.m;
import com.velnodex.emulator.a.e;
import com.velnodex.emulator.a.p;

import java.net.MalformedURLException;

/**
 * Script library "URL"; each public underscore method is one library function and throws p on a
 * null argument.
 */
public class Lib3 extends e {

    public Lib3() {
        super("URL");
    }

    public Boolean _isValid(String url) throws p {
        if (url == null) {
            throw new p("");
        }

        // Validity means only that parsing succeeds; any parse error becomes false rather than
        // propagating.
        try {
          parseUrl(url);
          return new Boolean(true);
        } catch (p e) {
          return new Boolean(false);
        }
    }

    public String _getScheme(String url) throws p {
        if (url == null) {
            throw new p("");
        }

        // getPart index 0 is used for the scheme, 2 for the query and 3 for the fragment.
        return getPart(url, 0);
    }

    public String _getHost(String url) throws p {
        if (url == null) {
            throw new p("");
        }

        // Host, port, path and parameters come straight from the parsed URL and may be null.
        return parseUrl(url).if__2();
    }

    public String _getPort(String url) throws p {
        if (url == null) {
            throw new p("");
        }

        return parseUrl(url).a();
    }

    public String _getPath(String url) throws p {
        if (url == null) {
            throw new p("");
        }

        return parseUrl(url).do__2();
    }

    public String _getParameters(String url) throws p {
        if (url == null) {
            throw new p("");
        }

        return parseUrl(url).for_();
    }

    public String _getQuery(String url) throws p {
        if (url == null) {
            throw new p("");
        }

          return getPart(url, 2);
    }

    public String _getFragment(String url) throws p {
        if (url == null) {
            throw new p("");
        }

        return getPart(url, 3);
    }

    public String _resolve(String baseUrl, String relativeUrl) throws  p {
        if ((baseUrl == null) || (relativeUrl == null)) {
            throw new p("");
        }

        // Both URLs must parse; a failure in either throws before resolution.
        return  i.do__3(parseUrl(baseUrl),
                                  parseUrl(relativeUrl)).toString();
               

    }

    public String _escapeString(String str) throws p {
        if (str == null) {
            throw new p("");
        }

        try {
            // A MalformedURLException from escaping is rethrown as p so the script sees a library
            // error.
            return m.a(str);
        } catch (MalformedURLException e) {
            throw new p("Error escaping string");
        }
    }

    public String _unescapeString(String str) throws p {
        if (str == null) {
            throw new p("");
        }

        try {
            return m.try_(str);
        } catch (MalformedURLException e) {
            throw new p("Error unescaping string");
        }
    }

  /*
    ************************************************************************
    * HELPERS
    ************************************************************************
  */

    private i parseUrl(String u) throws p {
        try {
            return new i(u);
        } catch (MalformedURLException e) {
          throw new p("Error parsing URL");
        }
    } 
    
    private String getPart(String u, int part) throws p {
        String s  = parseUrl(u).a(part);
        
        // A missing part is returned as an empty string, never null.
        if (s == null) {
            s = "";
        }
        return s;
    }
}
