/*
 * Supplies packet batches to a channel's resend timer; null or empty ends the transaction.
 */
package com.calterex.internal.mesh_le;

abstract class PacketSource
{
  abstract Packet[] takePackets();
}
