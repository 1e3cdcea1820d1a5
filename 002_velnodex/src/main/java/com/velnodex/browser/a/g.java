package com.velnodex.browser.a;

/**
 * A response to a request.
 */
public class g {
}
