/*
 * Describes one machine state: packet handlers keyed by code with a default fallback, an enter
 * action whose packets a channel sends on entering the state, a ready flag, and an optional packet
 * source that the channel's timer drains. The put and set methods return this, so a state can be
 * configured in one chained expression.
 */
package com.calterex.internal.mesh_le;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

final class State
{
  private String name;
  @SuppressLint("UseSparseArrays")
  private HashMap<Integer, PacketBuilder> handlers= new HashMap<Integer, PacketBuilder>();
  private PacketBuilder defaultHandler;
  private BundlePacketBuilder enterAction;
  private AtomicBoolean ready= new AtomicBoolean(false);
  private int limit= -1;
  private PacketSource packetSource;

  State(String pname)
  {
    name= pname;
  }

  State(String pname, int plimit)
  {
    name= pname;
    limit= plimit;
  }

  /**
   * Any unregistered code gets the default handler, or null if none is set.
   */
  PacketBuilder getHandler(int pCode)
  {
    PacketBuilder result= handlers.get(pCode);

    if(null== result)
    {
      result= getDefaultHandler();
    }

    return result;
  }

  BundlePacketBuilder getEnterAction()
  {
    BundlePacketBuilder result= null;

    result= enterAction;

    return result;
  }

  State putHandlerByOpcode(byte hi, byte lo, PacketBuilder ph)
  {
    // hi is sign-extended before masking: hi 0x80 and lo 0x01 give 0xFFFF8001, stored as 0x8001.
    int opcode= (hi << 8) | (lo & 0xFF);
    handlers.put(opcode& 0xFFFF, ph);
    return this;
  }

  State putHandler(byte pspecialCaseCode, PacketBuilder ph)
  {
    // The byte is sign-extended, so (byte)0xF0 is stored as -16.
    handlers.put((int) pspecialCaseCode, ph);
    return this;
  }

  State setDefaultHandler(PacketBuilder pdefaultHandler)
  {
    this.defaultHandler= pdefaultHandler;

    return this;
  }

  State setEnterAction(BundlePacketBuilder penterAction)
  {
    this.enterAction= penterAction;

    return this;
  }

  State setPacketSource(PacketSource psource)
  {
    this.packetSource= psource;

    return this;
  }

  PacketSource getPacketSource()
  {
    return packetSource;
  }

  public boolean isReady()
  {
    return ready.get();
  }

  public void markReady()
  {
    ready.set(true);
  }

  PacketBuilder getDefaultHandler()
  {
    return defaultHandler;
  }

  @Override
  public
      String
      toString()
  {
    return name;
  }
}
