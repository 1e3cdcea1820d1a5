/*
 * Exposes URL inspection, resolution and escaping as script library functions. The inspection
 * functions and _resolve parse their input through parseUrl, which turns a MalformedURLException
 * into InvalidArgumentException, and then read from the resulting ParsedUrl. Scheme, query and
 * fragment go through getPart, which maps a null part to an empty string, while host, port, path
 * and parameters return the ParsedUrl getters unchanged. _isValid turns a parse failure into
 * false, and escaping and unescaping delegate to UrlUtil.
 */
package com.velnodex.wap.wmlscript.lib;

import com.velnodex.a.ParsedUrl;
import com.velnodex.a.UrlUtil;
import com.velnodex.emulator.a.Library;
import com.velnodex.emulator.a.InvalidArgumentException;

import java.net.MalformedURLException;

/**
 * Script library "URL"; each public underscore method is one library function and throws
 * InvalidArgumentException on a null argument.
 */
public class Lib3 extends Library {

    public Lib3() {
        super("URL");
    }

    public Boolean _isValid(String url) throws InvalidArgumentException {
        if (url == null) {
            throw new InvalidArgumentException("");
        }

        // The parsed object is discarded and only whether parseUrl throws decides the answer, so a
        // malformed URL gives false instead of an error reaching the script.
        try {
          parseUrl(url);
          return new Boolean(true);
        } catch (InvalidArgumentException e) {
          return new Boolean(false);
        }
    }

    public String _getScheme(String url) throws InvalidArgumentException {
        if (url == null) {
            throw new InvalidArgumentException("");
        }

        return getPart(url, 0);
    }

    public String _getHost(String url) throws InvalidArgumentException {
        if (url == null) {
            throw new InvalidArgumentException("");
        }

        // The getter result is returned directly, so unlike the getPart-based functions no
        // null-to-empty mapping happens here.
        return parseUrl(url).getHost();
    }

    public String _getPort(String url) throws InvalidArgumentException {
        if (url == null) {
            throw new InvalidArgumentException("");
        }

        return parseUrl(url).getPort();
    }

    public String _getPath(String url) throws InvalidArgumentException {
        if (url == null) {
            throw new InvalidArgumentException("");
        }

        return parseUrl(url).getPath();
    }

    public String _getParameters(String url) throws InvalidArgumentException {
        if (url == null) {
            throw new InvalidArgumentException("");
        }

        return parseUrl(url).getParameters();
    }

    public String _getQuery(String url) throws InvalidArgumentException {
        if (url == null) {
            throw new InvalidArgumentException("");
        }

          return getPart(url, 2);
    }

    public String _getFragment(String url) throws InvalidArgumentException {
        if (url == null) {
            throw new InvalidArgumentException("");
        }

        return getPart(url, 3);
    }

    public String _resolve(String baseUrl, String relativeUrl) throws  InvalidArgumentException {
        if ((baseUrl == null) || (relativeUrl == null)) {
            throw new InvalidArgumentException("");
        }

        // Java evaluates the arguments left to right, so a malformed base URL fails before the
        // relative one is parsed; the combined ParsedUrl is rendered back to text with toString.
        return  ParsedUrl.resolve(parseUrl(baseUrl),
                                  parseUrl(relativeUrl)).toString();
               

    }

    public String _escapeString(String str) throws InvalidArgumentException {
        if (str == null) {
            throw new InvalidArgumentException("");
        }

        try {
            // A MalformedURLException from escaping is rethrown as InvalidArgumentException so the
            // script sees a library error.
            return UrlUtil.escape(str);
        } catch (MalformedURLException e) {
            throw new InvalidArgumentException("Error escaping string");
        }
    }

    public String _unescapeString(String str) throws InvalidArgumentException {
        if (str == null) {
            throw new InvalidArgumentException("");
        }

        try {
            return UrlUtil.unescape(str);
        } catch (MalformedURLException e) {
            // As with escaping, a MalformedURLException is reported to the script as an
            // InvalidArgumentException, here with its own message.
            throw new InvalidArgumentException("Error unescaping string");
        }
    }

  /*
    ************************************************************************
    * HELPERS
    ************************************************************************
  */

    private ParsedUrl parseUrl(String u) throws InvalidArgumentException {
        // Single parse point for every URL function, so callers only handle
        // InvalidArgumentException; the original exception's message is not carried over.
        try {
            return new ParsedUrl(u);
        } catch (MalformedURLException e) {
          throw new InvalidArgumentException("Error parsing URL");
        }
    } 
    
    private String getPart(String u, int part) throws InvalidArgumentException {
        String s  = parseUrl(u).getPart(part);
        
        // A part that ParsedUrl reports as null becomes an empty string, so scripts never receive
        // null from the scheme, query or fragment functions.
        if (s == null) {
            s = "";
        }
        return s;
    }
}
