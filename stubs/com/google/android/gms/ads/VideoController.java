package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's video controller: it controls nothing.
 */
public class VideoController {
}
