/*
 * Runs a state machine on its own looper thread. Callers post send, batch, delivery and cancel
 * messages to a StateHandler, which queues packets with PacketDispatcher, keeps one pending packet
 * and its expected reply, and moves between registered states. A timer (resendTask) re-sends the
 * pending packet while retries remain, or takes batches from the active state's PacketSource.
 * Every transaction ends in endTransaction, which returns to the initial state, turns bearer
 * notifications off and reports the machine id to the out handler. The thread must be started,
 * because every posting method blocks until run() has created the handler.
 */
package com.calterex.internal.mesh_le;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses supply extractStateKey to key incoming packets, processPacket for a pending packet
 * that is given up or completed, and onReset for cancels.
 */
abstract class Channel extends Thread
{
  // Handles the machine's internal messages on its own looper thread
  private static class StateHandler extends Handler
  {
    /**
     * Held weakly, so the handler and the messages queued to it don't keep the channel reachable.
     */
    private final WeakReference<Channel> methodClass;

    StateHandler(Channel p_clz)
    {
      methodClass= new WeakReference<Channel>(p_clz);

    }

    @Override
    public void handleMessage(Message msg)
    {
      // Codes: 1 sends one packet, 2 delivers a received packet, 3 cancels, 4 sends a batch; any
      // other code is ignored.
      switch(msg.what)
      {
        case 1: // send a single packet
        {
          final Packet packet = msg.getData().getParcelable("PACKET");
          int state = msg.getData().getInt("STATEID");
          int response = msg.getData().getInt("EXPECTEDRSPOP");
          int clientResponse = msg.getData().getInt("CLIENTRESPONSE");
          int handle= msg.getData().getInt("UNIQUEHANDLE");
          // A message without a packet is dropped without touching state or timers.
          if(null == packet)
          {
            return;
          }
          
          methodClass.get().packetTime=packet.getSequenceNumber();
          
          // Queue the packet in the dispatcher
          PacketDispatcher.getInstance().queueOutgoing(packet);

          // If the caller wants us to abort and complete the return, drop straight back to the correct state and finish     
          if(methodClass.get().abortRequested||(0== state))
          {
            // The packet is still queued first; an abort or a target state of 0 means no reply is
            // awaited, so the transaction ends here.
            methodClass.get().endTransaction();
            break;
          }

          // if not already pending, then ask the service to turn on notifications
          if(!methodClass.get().exchangePending(true))
          {
            // exchangePending returns the previous flag, so notifications are switched on only
            // when no exchange was already pending.
            BearerManager.getInstance().setNotifications(true);
          }

          // Pending the response, count down until we should send again
          packet.decrementRetries();
          // From here this is the packet resendTask re-sends or gives up on, and its reply opcode
          // is what checkResponse matches in state 1.
          methodClass.get().pendingPacket=packet;
          methodClass.get().expectedResponseOp= response;
          methodClass.get().clientResponse=clientResponse;
          methodClass.get().uniqueHandle=handle;

          // Set next mesh state
          methodClass.get().setState(state);
          // Set up the timeout for this pending packet, which will re-send the message when it fires
          methodClass.get().scheduleResend();
          break;
        }
        case 2: // a packet was delivered to the machine
        {
          final Packet packet = msg.getData().getParcelable("PACKET");
          if(null == packet)
          {
            return;
          }
          
          methodClass.get().packetTime=packet.getSequenceNumber();
          
          // A delivered packet restarts the timer with the pending packet's full timeout, so
          // incoming traffic postpones resending; with nothing pending the timer is only
          // cancelled.
          methodClass.get().scheduleResend();
          
          methodClass.get().dispatchPacket(packet);
          break;
        }
        case 3: // cancel
        {
          // A forced cancel always ends the transaction; otherwise sendRequestOrCancel may forward
          // a request instead.
          boolean force = msg.getData().getBoolean("FORCECANCEL");
          methodClass.get().sendRequestOrCancel(force);
            break;
        }
        case 4: // send several packets at once
        {
            Packet[] newpacket = (Packet[]) msg.getData().getParcelableArray("MULTIPACKETDATA");
            int newstate = msg.getData().getInt("STATEID");
            int newresponse = msg.getData().getInt("EXPECTEDRSPOP");
            int newclientResponse = msg.getData().getInt("CLIENTRESPONSE");
            int newhandle = msg.getData().getInt("UNIQUEHANDLE");
            if(null == newpacket)
            {
                return;
            }
            // The timeout scales with batch size: 3 packets and a dispatcher timeout of 500 give
            // each packet a timestamp of 1500, which scheduleResend later uses as the delay. An
            // empty array keeps the single timeout.
            long time = PacketDispatcher.getInstance().getTimeout();
            if(newpacket.length!=0)
            {
            	time = newpacket.length*PacketDispatcher.getInstance().getTimeout();
            }

            for(Packet mypacket:newpacket)
            {
            	mypacket.setTimestamp(time);
                // Queue the packet in the dispatcher
                PacketDispatcher.getInstance().queueOutgoing(mypacket);
                
                methodClass.get().packetTime=mypacket.getSequenceNumber();
            }

            // If the caller wants us to abort and complete the return, drop straight back to the correct state and finish
            if(methodClass.get().abortRequested||(0== newstate))
            {
                methodClass.get().endTransaction();
                break;
            }
      
            methodClass.get().expectedResponseOp= newresponse;
            methodClass.get().clientResponse=newclientResponse;
            methodClass.get().uniqueHandle=newhandle;

            // Runs after the reply fields are set and before notifications are switched on; empty
            // by default.
            methodClass.get().onBatchReceived(newpacket);
            // if not already pending, then ask the service to turn on notifications
            if(!methodClass.get().exchangePending(true))
            {
                BearerManager.getInstance().setNotifications(true);
            }

            // Pending the response, count down until we should send again
            for(Packet packet:newpacket)
            {
            packet.decrementRetries();
            
            // Every packet loses one retry, but only the last stays as pendingPacket, so resends
            // and the timer delay follow that packet alone.
            methodClass.get().pendingPacket=packet;
            }
            
            // Set next mesh state
            methodClass.get().setState(newstate);
            methodClass.get().scheduleResend();
            break;
        }
      }
    }    
  }

  /**
   * Fires on the looper thread when the pending packet's delay expires.
   */
  private final Runnable resendTask= new Runnable()
  {
    @Override
    public void run()
    {
      Packet p=null;
      // Without an active state or without a packet source, the timer works on the single
      // pendingPacket; otherwise it only drains the source.
      if((null == getActiveState()) || (null == getActiveState().getPacketSource()))
      {
        if(resendEnabled)
        {
          if(pendingPacket!=null)
          {
            // Resends while retries remain. sendPacketMessage reposts with the current state, so
            // setState in the handler is a no-op and the enter action doesn't run again.
            if(pendingPacket.getRetries()>0)
            {
              onPacketReceived(pendingPacket);
              sendPacketMessage();
              return;
            }
          }
        }
        
        // Out of retries or resending disabled: the packet goes to processPacket once, is cleared,
        // and the transaction ends below.
        p=pendingPacket;
        pendingPacket=null;
        if(null!= p)
        {
          processPacket(p);
        }
      }
      else
      {
        // A non-empty batch is reposted as code 4, which re-arms the timer; a null or empty result
        // falls through to endTransaction.
        Packet[] mpacket= getActiveState().getPacketSource().takePackets();
        if(mpacket!=null)
        {
        	if(mpacket.length!=0)
        	{
        		for(Packet mp: mpacket)
        		{
        			onPacketReceived(mp);
        		}
        		sendPacketsBatch(mpacket);
        		return;
        	}
        }
      }
      endTransaction();
    }
  };

  /**
   * Hook called for each packet just before the timer resends it or sends it in a batch; empty by
   * default.
   */
  void onPacketReceived(Packet zero)
  {
  }

  private void sendPacketsBatch(Packet[] mpacket)
  {
	  // Reuses the current reply fields, so a batch taken from the source keeps the transaction's
	  // expected opcode, handle and client response.
	  Message msg = Message.obtain(getHandler(), 4);
	  Bundle data = new Bundle();
	  data.putParcelableArray("MULTIPACKETDATA",mpacket);
	  data.putInt("STATEID", currentStateId);
	  data.putInt("EXPECTEDRSPOP", this.expectedResponseOp);
	  data.putInt("UNIQUEHANDLE", uniqueHandle );
	  data.putInt("CLIENTRESPONSE", clientResponse);
	  msg.setData(data);
	  msg.sendToTarget();
  }

  private void sendRequestOrCancel(boolean force)
  {
    // Unless forced, a cancel in a state that isn't ready ends nothing: it posts code 225 with the
    // unique handle to the out handler and the transaction keeps running.
    if(!ready && !force)
    {
      Message msg= Message.obtain(getOutHandler(), 225);
      Bundle data= new Bundle();
      data.putInt("MESHREQUESTID", getUniqueHandle());
      msg.setData(data);
      msg.sendToTarget();
    }
    else
    {
      Log.d("Mesh:StateMachine", "Transaction was cancelled");
      // onReset runs before endTransaction, so the subclass still sees the state the cancel
      // arrived in.
      onReset();
      endTransaction();
    }
  }

  private boolean exchangePending(boolean cond)
  {
    // Sets the flag and returns its previous value; callers use the result to act only on a
    // change.
    return pending.getAndSet(cond);
  }

  private void dispatchPacket(final Packet packet)
  {
    int key;
    try
    {
      // A packet whose key can't be extracted is dropped without a reply or state change.
      key=extractStateKey(packet);
    }
    catch(IllegalArgumentException e)
    {
      return;
    }

    // In state 1 the packet is only compared with expectedResponseOp; no state handlers run.
    if(currentStateId== 1)
    {
      checkResponse(packet, key);
    }
    else
    {
      if(currentStateId== 0)
      {
        // initMachine moves straight to initialState without running an enter action and clears
        // the finish and abort flags.
        initMachine(getMachineId());
      }

      com.calterex.internal.mesh_le.State activeState= getActiveState();
      // Handlers are looked up by the key's low 16 bits, e.g. 0x1ABCD looks up 0xABCD; a missing
      // entry falls back to the state's default handler.
      PacketBuilder ph= (null== activeState) ? null : activeState.getHandler(key &0xFFFF);

      if(null!= ph)
      {

        Packet[] responses= ph.buildPackets(packet, this.extras, key & 0xFFFF);

        if(null!= responses)
        {
          for(int i =0;i< responses.length;i++)
          {
            // Replies are posted as code 1 for the current state with expected opcode 0, so they
            // are handled after this message and keep the machine in this state.
            sendStatePacket(responses[i], currentStateId, 0, this.clientResponse, this.uniqueHandle, this.extras);
          }
        }

        // A handled packet keeps the transaction open unless requestFinish was called.
        if(!finishRequested)
        {
          return;
        }
      }
      else if(currentStateId!= initialState)
      {
        // An unhandled packet is ignored outside the initial state; in the initial state the
        // transaction ends.
        return;
      }
      endTransaction();
    }
  }  

  private void checkResponse(final Packet packet, int key)
  {
    // The full, unmasked key is compared; the transaction ends only when dispatch returns true,
    // otherwise the timer keeps running.
    if(key== expectedResponseOp)
    {
      if(McpMessageProcessor.dispatch(key, outHandler, uniqueHandle, packet))
      {
        endTransaction();
      }
    }
  }

  private void endTransaction()
  {
    // Drop timer messages
    pendingPacket=null;

    // Remove timeout if exists
    cancelTimeout();

    //set state to initial
    setState(initialState);

    // Notifications go off only if an exchange was pending, matching the switch-on in the handler.
    if(exchangePending(false))
    {
      BearerManager.getInstance().setNotifications(false);
    }

    // Every ending, cancels and aborts included, reports code 3 with the machine id to the out
    // handler.
    Message msg= Message.obtain(outHandler, 3);
    Bundle data= new Bundle();
    data.putLong("MACHINEID", this.getMachineId());
    msg.setData(data);
    msg.sendToTarget();
  }

  /**
   * Throwing IllegalArgumentException makes dispatchPacket drop the packet.
   */
  abstract int extractStateKey(final Packet packet);

  /**
   * Created by run() on the looper thread; null until then, which getHandler waits out.
   */
  private Handler handler= null;

  private int initialState;
  private Handler outHandler;

  //the specified machine ID
  private long machineId= 0;

  /**
   * Copied from the state's isReady on each state change; false when the state isn't registered.
   */
  private boolean ready= false;

  /**
   * True while an exchange is pending; getAndSet decides whether notifications are toggled.
   */
  private AtomicBoolean pending= new AtomicBoolean(false);
  private int expectedResponseOp= 0;
  private int clientResponse= 0;
  private int uniqueHandle= 0;
  
  private long packetTime=0;

  private int currentStateId;
  /**
   * When false, a timeout gives up on the pending packet instead of resending it.
   */
  private boolean resendEnabled;

  /**
   * Application data from the last sendStatePacket or sendBatchMessage, passed to state handlers
   * and enter actions.
   */
  private Bundle extras;

  /**
   * A later addState with the same id replaces the earlier state.
   */
  @SuppressLint("UseSparseArrays")
  private HashMap<Integer, com.calterex.internal.mesh_le.State> states= new HashMap<Integer, com.calterex.internal.mesh_le.State>();

  /**
   * The packet the timer re-sends or gives up on; null when nothing is pending.
   */
  private Packet pendingPacket;
  private boolean finishRequested=false;
  /**
   * Both flags are cleared only by initMachine.
   */
  private boolean abortRequested=false;

  /**
   * initMachine only sets fields, so no enter action runs at construction.
   */
  Channel(int initialState, long pmachineId, Handler pouthandler)
  {
    this.initialState= initialState;
    this.outHandler= pouthandler;
    initMachine(pmachineId);
  }

  com.calterex.internal.mesh_le.State addState(int mlpstateid, String name)
  {
    com.calterex.internal.mesh_le.State s= new com.calterex.internal.mesh_le.State(name);
    states.put(mlpstateid, s);
    return s;
  }

  com.calterex.internal.mesh_le.State addStateWithLimit(int mlpstateid, String name, int limit)
  {
    com.calterex.internal.mesh_le.State s=new com.calterex.internal.mesh_le.State(name, limit);
    states.put(mlpstateid, s);
    return s;
  }

  abstract void onReset();

  /**
   * Does nothing when the id is unchanged; otherwise refreshes ready and posts the new state's
   * enter packets with no expected reply.
   */
  void setState(int stateId)
  {
    if(currentStateId!= stateId)
    {
      currentStateId= stateId;

      ready= false;
      com.calterex.internal.mesh_le.State s= states.get(currentStateId);
      if(null!= s)
      {
        ready= s.isReady();
        BundlePacketBuilder builder= s.getEnterAction();
        if(null!= builder)
        {
          Packet[] enterPackets= builder.buildPackets(this.extras);
          if(null!= enterPackets)
          {
            for(int i =0;i< enterPackets.length;i++)
            {
              sendStatePacket(enterPackets[i], currentStateId, 0, this.clientResponse, this.uniqueHandle, this.extras);
            }
          }
        }
      }
    }
  }

  /**
   * Resets without going through setState; expectedResponseOp, clientResponse and extras keep
   * their values.
   */
  void initMachine(long pmachineId)
  {
    currentStateId= initialState;
    ready= false;
    machineId= pmachineId;
    uniqueHandle= 0;
    resendEnabled= true;
    pending.set(false);
    pendingPacket= null;
    finishRequested=false;
    abortRequested=false;
  }

  /**
   * extras is set on the caller's thread; the packet is handled later on the looper as code 1.
   */
  void sendStatePacket(Packet packet, int stateId, int response, int clientResp, int handle, final Bundle appData)
  {
    extras= appData;
    // Send this packet down thge chain
    Message statemsg= Message.obtain(getHandler(), 1);
    Bundle data= new Bundle();
    data.putParcelable("PACKET", packet);
    data.putInt("STATEID", stateId);
    data.putInt("EXPECTEDRSPOP", response);
    data.putInt("UNIQUEHANDLE", handle );
    data.putInt("CLIENTRESPONSE", clientResp);
    statemsg.setData(data);
    statemsg.sendToTarget();
  }

  /**
   * Interrupts are swallowed and the wait continues, so a call before start() blocks until the
   * thread runs.
   */
  private Handler getHandler()
  {
    synchronized(this)
    {
      while(null== handler)
      {
        try
        {
          this.wait();
        }
        catch(InterruptedException e)
        {
        }
      }
      return handler;
    }
  }

  /*
   * send a cancel packet out of the machine
   */
  void sendCancel( boolean force)
  {
    // Send this packet down thge chain
    Message statemsg= Message.obtain(getHandler(), 3);
    Bundle data= new Bundle();
    
    data.putBoolean("FORCECANCEL", force);
    statemsg.setData(data);
    statemsg.sendToTarget();
  }
  
  /**
   * Data for sending when batch data received
   * @param batchData list of data received in batch
   */
  void onBatchReceived(Packet[] batchData)
  {
    //to do nothing by default
  }

  /**
   * Like sendStatePacket but as code 4, so the packets are queued together and timed as one batch.
   */
  void sendBatchMessage(Packet[] packet, int stateId, int response, int clientResp, int handle, final Bundle appData)
  {
	  extras= appData;
    // Send this packet down thge chain
    Message statemsg= Message.obtain(getHandler(), 4);
    Bundle data= new Bundle();
    data.putInt("STATEID", stateId);
    data.putInt("EXPECTEDRSPOP", response);
    data.putInt("UNIQUEHANDLE", handle );
    data.putInt("CLIENTRESPONSE", clientResp);
    data.putParcelableArray("MULTIPACKETDATA", packet);
    statemsg.setData(data);
    statemsg.sendToTarget();
  }

  void stopLooper()
  {
    // Quitting drops messages still queued, so pending sends, timers and cancels are not
    // processed.
    getHandler().getLooper().quit();
  }

  
  void setResendEnabled(boolean tf)
  {
    resendEnabled=tf;
  }

  private void sendPacketMessage()
  {
    // Resends pendingPacket with the current state and reply fields; the handler decrements its
    // retries again.
    Message statemsg= Message.obtain(getHandler(), 1);
    Bundle data= new Bundle();
    data.putParcelable("PACKET", pendingPacket);
    data.putInt("STATEID", currentStateId);
    data.putInt("EXPECTEDRSPOP", expectedResponseOp);
    data.putInt("UNIQUEHANDLE", uniqueHandle);
    data.putInt("CLIENTRESPONSE", clientResponse);
    statemsg.setData(data);
    statemsg.sendToTarget();
  }

  private void cancelTimeout()
  {
    // Uses the field directly; in the shown code this is reached only from the looper thread,
    // after run() has set it.
    handler.removeCallbacks(resendTask);
  }

  /**
   * @return the machine id
   */
  long getMachineId()
  {
    return machineId;
  }

  abstract void processPacket(Packet packet);

  /**
   * @return the machine handle
   */
  int getUniqueHandle()
  {
    return uniqueHandle;
  }

  void postPacket(final Packet packet)
  {
    Message statemsg= Message.obtain(getHandler(), 2);
    Bundle data= new Bundle();
    data.putParcelable("PACKET", packet);
    statemsg.setData(data);
    statemsg.sendToTarget();
  }

  Handler getOutHandler()
  {
    return outHandler;
  }

  com.calterex.internal.mesh_le.State getActiveState()
  {
    return states.get(currentStateId);
  }

  /**
   * @return the currentStateId
   */
  int getCurrentStateId()
  {
    return currentStateId;
  }

  /**
   * @return the expectedResponseOp
   */
  int getExpectedResponseOp()
  {
    return expectedResponseOp;
  }

  /**
   * @return the clientResponse
   */
  int getClientResponse()
  {
    return clientResponse;
  }

  /**
   * Get the deviceidsrc data passed into the request
   * @return the deviceidsrc or -1 if not included
   */
  int getDeviceIdSrc()
  {
    // -1 when no extras were passed or they lack DeviceIdSrc.
    int result= -1;

    if(null!= this.extras)
    {
      result= extras.getInt("DeviceIdSrc", -1);
    }

    return result;
  }

  /**
   * @return the ready
   */
  boolean isReady()
  {
    return ready;
  }
  
  /**
   * The transaction then ends after the next handled packet's replies are posted.
   */
  void requestFinish()
  {
    finishRequested=true;
  }
  
  /**
   * The next single or batch send then ends the transaction right after queuing.
   */
  void requestAbort()
  {
    abortRequested=true;
  }

  /**
   * The pending packet, which may be null, goes to processPacket before being cleared.
   */
  void completeCurrent()
  {
    processPacket(pendingPacket);
    pendingPacket=null;
    requestFinish();
  }
  
  /**
   * Restarts the timer with the pending packet's timestamp as the delay; with nothing pending only
   * the old timer is removed.
   */
  protected void scheduleResend()
  {
    cancelTimeout();
    
    // Set up the timeout for this pending packet, which will re-send the message when it fires
    if(null!= pendingPacket)
    {
      long timeout= pendingPacket.getTimestamp();
      handler.postDelayed(resendTask, timeout);
    }
    
  }
  
  @Override
  public void run()
  {
    Looper.prepare();

    // The handler is created after Looper.prepare, so it binds to this thread's looper; notifyAll
    // releases callers blocked in getHandler.
    synchronized(this)
    {
      handler= new StateHandler(this);
      this.notifyAll();
    }

    Looper.loop();
  }
}
