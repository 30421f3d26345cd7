package com.ws.up.frame.network;

import com.ws.up.frame.UniId;

import java.util.LinkedList;

// Id list created by GlobalNetwork.
class GlobalNetworkClosure extends LinkedList<UniId> {
}
