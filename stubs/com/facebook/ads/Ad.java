// Stand-in for the Facebook Audience Network ad type: no ad service here, only what MyAd uses.
package com.facebook.ads;

public interface Ad {
}
