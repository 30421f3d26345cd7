package com.calterex.internal.mesh_le;

/**
 * Runtime exception carrying an error message.
 */
public class AssociationException extends RuntimeException 
{
	/**
	 * Unique id for serialisation purposes. 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create an <code>AssociationException</code> with the given message.
	 * 
	 * @param message The message associated with this exception.
	 */
	public AssociationException(String message) 
	{
		super(message);
	}
}
