// Stand-in for the Facebook Audience Network SDK, com.facebook.ads: members the app calls only;
// no network and no real ad. Loading succeeds; callbacks are posted on the main looper.
package com.facebook.ads;

/** An ad handed to the listener callbacks. */
public interface Ad {
}
