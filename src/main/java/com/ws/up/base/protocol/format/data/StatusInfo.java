package com.ws.up.base.protocol.format.data;

/**
 * Status record of a device, kept per short id by the app (NetworkUiHelper.infoById).
 */
public class StatusInfo {
}
