// Stand-in for the StartApp ad SDK, which no package registry serves: no real ad exists.
package com.startapp.android.publish;

/**
 * Empty here, while the SDK's Ad has members.
 */
public class Ad {
}
