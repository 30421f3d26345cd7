/*
 * Marker type for the option objects passed to a registry's init; it declares no members.
 */
package com.ws.datachannel.push;

public interface PushOptions {

}
