/*
 * Declares a final class with no fields or methods, which cannot be subclassed.
 */
package com.calterex.internal.mesh.client.api;

public final class LargeObjectTransferModelAPI {
}
