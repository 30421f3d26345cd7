/*
 * Holds one or two byte chunks of a command, with a flag for the second chunk and counters
 * starting at zero.
 */
package com.calterex.internal.mesh_le;

final class ChunkPair
{
	public byte[][] parts = new byte[2][];
	public boolean hasSecondPart = false;
	public int position;
	public int retries;
	
	ChunkPair(byte[] first, byte[] second)
	{
		parts[0] = first;
		parts[1] = second;
		
		hasSecondPart = (!(second == null));
		
		position = 0;
		retries = 0;
	}
	
	boolean isSplit()
	{
		return hasSecondPart;
	}
}
