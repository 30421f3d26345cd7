package com.calterex.internal.mesh_le;

import java.util.ArrayList;
import java.util.List;

public final class ByteArrayUtil {
	/**
	  * Read an integer from an array of bytes.
	  * 
	  * An IndexOutOfBoundsException is thrown if nBytes is not between 0 and 4.
	  * 
	  * @param data The byte array containing the integer
	  * @param offset Integer offset into the array
	  * @param nBytes Number of bytes that encode the integer
	  * @param bigEndian If true, the byte at offset is the least significant byte
	  * @return The integer
	  */
	public static int readInt(byte data[], int offset, int nBytes, boolean bigEndian)
    {
        int intData = 0;
        
        if((nBytes < 0) | (nBytes > 4))
            throw new IndexOutOfBoundsException("Length must be between 0 and 4");
        
        /* Store the byte values in the buffer */
        int nFirstByteShift = 8*(nBytes-1);

        if(bigEndian)
        {
            for(int n=offset+nBytes-1, shift=nFirstByteShift; n>=offset; --n, shift-=8)
            {
            	intData |= (data[n] & 0xff) << shift;
            }
        }
        else
        {
            for(int n=offset, shift=nFirstByteShift; n<offset+nBytes; ++n,shift-=8)
            {
            	intData |= (data[n] & 0xff) << shift;
            }
        }
        
        return intData;
    }
    
	/**
	 * Pack two integers into a long.
	 * 
	 * @param a Value placed in the upper 32 bits
	 * @param b Value placed in the lower 32 bits
	 * @return The packed long
	 */
	static long packLong(int a, int b) 
	{
		return (a & 0xffffffffl) << 32 | b & 0xffffffffl;
	}
	
	/**
	  * Write an integer to an array of bytes.
	  * 
	  * If bigEndian is true the least significant byte is written first, for example:
	  * 
	  *    bytes[offset]    >  bits 0 to 7
	  *    bytes[offset+1]  >  bits 8 to 15
	  * 
	  * An IndexOutOfBoundsException is thrown if nBytes is not between 0 and 4.
	  * 
	  * @param i					 The integer
	  * @param b					 The byte array into which the integer is to be placed
	  * @param offset			 Offset into the array at which the integer is to be placed
	  * @param nBytes			 Number of bytes to encode the integer
	  * @param bigEndian		 If true, the least significant byte is written first
	  */
	public static void writeInt(int i,byte b[],int offset,int nBytes,boolean bigEndian)
	{
	    if((nBytes < 0) | (nBytes > 4))
	        throw new IndexOutOfBoundsException("Length must be between 0 and 4");
		
	    /* Now store the byte values in the buffer */
		final int mask = 0xff;
		if (bigEndian)
		{
			int shift=0;
			for (int pos=0, n=nBytes-1; n>=0; --n)
			{
			    b[pos+offset] = (byte)((i & (mask << (8 * shift))) >> (8 * shift));
			    ++shift;
			    ++pos;
			}
		}
		else
		{
			int shift = 8*(nBytes-1);
			for (int pos=0; pos<nBytes; ++pos)
			{
				b[pos+offset] = (byte)((i & (mask << shift)) >> shift);
				shift -= 8;
			}
		}
	}
	
	/**
	 * Write a long to an array of bytes.
	 * <p>If bigEndian is true the least significant byte is written first, for example:
	 * 
	 * <pre>
	 *    bytes[offset]    &gt;  bits 0 to 7
	 *    bytes[offset+1]  &gt;  bits 8 to 15
	 * </pre>
	 * 
	 * @param l The long
	 * @param b The byte array into which the long is to be placed
	 * @param offset Offset into the array at which the long is to be placed
	 * @param nBytes Number of bytes to encode the long
	 * @param bigEndian If true, the least significant byte is written first
	 */
	public static void writeLong(long l, byte[] b, int offset, int nBytes, boolean bigEndian)
	{
	    if((nBytes < 0) | (nBytes > 8))
	        throw new IndexOutOfBoundsException("Length must be between 0 and 8");
		
	    /* Now store the byte values in the buffer */
		final long mask = 0xff;
		if (bigEndian)
		{
			int shift=0;
			for (int pos=0,n=nBytes-1; n>=0;	--n)
			{
			    b[pos+offset] = (byte)((l & (mask << (8 * shift))) >> (8 * shift));
			    ++shift;
			    ++pos;
			}
		}
		else
		{
			int shift = 8*(nBytes-1);
			for (int pos=0; pos<nBytes; ++pos)
			{
				b[pos+offset] = (byte)((l & (mask << shift)) >> shift);
				shift -= 8;
			}
		}
	}
	
	/**
	 * Reverses a byte array IN-PLACE.
	 * 
	 * @param b The byte array to be reversed.
	 */
	public static void reverse(byte[] b)
	{
		if (b == null)
			return;
		
		int head = 0; 
		int tail = b.length - 1; 
		byte temp;
		while (tail > head)
		{
			temp = b[tail];
			b[tail] = b[head];
			b[head] = temp;
			--tail;
			++head;
		}
	}
	
	/**
	 * Copies a range of bytes from one array to another.
	 * 
	 * <p>If <code>reverseBytes == true</code> the bytes will be copied in the reverse order.
	 *
	 * @param source The array from which to copy.
	 * @param from Position in <code>source</code> from which to start copying.
	 * @param destination The array to which to copy.
	 * @param to Position in <code>destination</code> at which to start writing.
	 * @param range The number of bytes to copy.
	 * @param reverseBytes If true the bytes will be copied in the reverse order.
	 */
	public static void copyBytes(byte[] source, int from, byte[] destination, int to, int range, boolean reverseBytes)
	{
		if (reverseBytes)
		{
			int src = (from + range) - 1;
			int dest = to;
			
			while (dest < (to + range))
			{
				destination[dest] = source[src];
				--src;
				++dest;
			}
		}
		else
			System.arraycopy(source, from, destination, to, range); 
	}
	
    /**
	  * Utility method to print out an array of bytes as hexadecimal values.
	  * @param b  The bytes to print out.
	  */
	public static String toHexString(byte b[])
	{
		if (b == null)
			return "null";
		
	    int leng = b.length;
	    String ret = "";
	    
	    for(int i=0; i<leng; i++)
		{
	    	ret += String.format("%02x ", b[i]);	
	    }
	    return ret;
	}
    
	/** 
	 * Copy a range of bytes into a new array. 
	 * 
	 * @param b The source array.
	 * @param offset Offset of the first byte to copy.
	 * @param nBytes Number of bytes to be copied.
	 * @param reverse Whether the copied bytes are reversed.
	 */
	public static byte[] copyRange(byte[] b, int offset, int nBytes, boolean reverse)
	{
		byte[] ret = new byte[nBytes];
		
		System.arraycopy(b, offset, ret, 0, nBytes);
		
		if (reverse)
			reverse(ret);
		
		return ret;
	}
	
	public static byte[] toByteArray(List<Integer> is)
	{
		byte[] ret = new byte[is.size()];
		
		for (int i = 0; i < is.size(); ++i)
			ret[i] = (byte)(is.get(i) & 0xff);
			
		return ret;
	}
	
	public static List<Integer> toIntegerList(byte[] bs)
	{
		List<Integer> ret = new ArrayList<Integer>();
		
		for(byte b : bs)
			ret.add(Integer.valueOf(b & 0xff));
		
		return ret;
	}
	
	public static long readLong(byte data[], int offset, int nBytes, boolean bigEndian)
    {
        long longData = 0;
        
        if((nBytes > 8) | (nBytes < 0))
            throw new IndexOutOfBoundsException("Length must be between 0 and 8");
        
        /* Store the byte values in the buffer */
        int nFirstByteShift = 8*(nBytes-1);

        if(bigEndian)
        {
            for(int n=offset+nBytes-1, shift=nFirstByteShift; n>=offset; --n, shift-=8)
            {
            	longData |= ((long)data[n] & 0xff) << shift;
            }
        }
        else
        {
            for(int n=offset, shift=nFirstByteShift; n<offset+nBytes; ++n,shift-=8)
            {
            	longData |= ((long)data[n] & 0xff) << shift;
            }
        }
        
        return longData;
    }
}
