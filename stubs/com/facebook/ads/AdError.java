// Stand-in for the Facebook Audience Network load error: no ad service here, only what MyAd uses.
package com.facebook.ads;

public class AdError {
}
