/*
 * Splits one command for a GATT target into at most two chunks of up to 20 bytes and gives them to
 * the listener's controller through sendPacket, either on timeout or on resend. Invalid input
 * leaves chunks null, so later timeouts or resends report a disconnect instead of sending.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;

import java.lang.ref.WeakReference;

class ChunkedSendTask extends ResponseCallback
{
	private ChunkPair chunks = null;
	private GattServiceState target = null;
	
	ChunkedSendTask(LeConnectionManager listener, byte[] commandId, GattServiceState target)
	{
		listenerRef = new WeakReference<LeConnectionManager>(listener);
		// Two 20-byte chunks can hold at most 40 bytes, so a longer command is rejected before any
		// chunking.
		if (commandId.length > 40)
		{
			this.notifyDisconnected();
			return;
		}
		
		if ((target == null) || (target.gatt == null))
		{
			this.notifyDisconnected();
			return;
		}

		this.target = target;
		
		// Split the command into chunks if we're over 20 bytes.
		if (commandId.length <= 20)
			setChunks(commandId, null);
		else
		{
			// For example, a 33-byte command becomes a 20-byte first chunk and a 13-byte second
			// chunk.
			byte[] part1 = new byte[20];
			System.arraycopy(commandId, 0, part1, 0, part1.length);
			byte[] part2 = new byte[commandId.length - 20];
			System.arraycopy(commandId, 20, part2, 0, part2.length);
			setChunks(part1, part2);
		}
	}
	
	private void setChunks(byte[] first, byte[] second)
	{
		chunks = new ChunkPair(first, second);
	}

	@Override
	void onTimeout()
	{
		if (chunks == null)
			this.notifyDisconnected();
		else
			listenerRef.get().getController().sendPacket(target, chunks);
	}
	
	/**
	 * Resends the handled data, by putting the chunks back on the targets job queue,
	 * Incrementing the retry counter.
	 */
	public void resend()
	{
		if(chunks == null)
			this.notifyDisconnected();
		else
		{
			// Only resend counts retries; onTimeout sends the same pair again without changing the
			// counter.
			++chunks.retries;
			listenerRef.get().getController().sendPacket(target, chunks);
		}
	}

	@Override
	boolean onResult(Bundle params) {
		return false;
	}
}
