// Stand-in for the Facebook Android SDK, which does not resolve here: the answer of Facebook's
// server to a request; the callback gets the answer's object beside it.
package com.facebook;

/**
 * Carries no error or JSON here, unlike the SDK's GraphResponse.
 */
public class GraphResponse {
}
