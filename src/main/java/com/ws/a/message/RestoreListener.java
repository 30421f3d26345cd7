/*
 * Single-method callback interface whose onRestore receives an integer count.
 */
package com.ws.a.message;

public interface RestoreListener
{
	public void onRestore(int nCount);
}
