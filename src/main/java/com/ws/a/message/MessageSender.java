/*
 * Declares outgoing command operations. Commands are identified by a number and carry a
 * ResponseStatus. Send and reply each have a plain form and forms addressed to a LoginResponse
 * group or a UserInfo channel target, and only send has a form addressed to an account name.
 * notifyCommand and sendTimestamp complete the set. Every method body is empty, so each call
 * returns without any effect.
 */
package com.ws.a.message;

import com.ws.net.message.LoginResponse;
import com.ws.net.message.ResponseStatus;
import com.ws.net.message.UserInfo;

public class MessageSender
{
	public void sendTimestamp(int nVersion, long nAdaption)
	{

	}

	public void sendCommand(int nCommand, ResponseStatus stat)
	{

	}

	public void sendCommandToGroup(int nCommand,
								   LoginResponse receiver,
								   ResponseStatus stat)
	{

	}

	public void sendCommandToChannel(int nCommand,
									 UserInfo target,
									 ResponseStatus stat)
	{

	}

	public void sendCommandToName(int nCommand,
								  String strAccount, ResponseStatus stat)
	{

	}

	public void replyCommand(int nCommand, ResponseStatus stat)
	{

	}

	public void replyCommandToGroup(int nCommand,
									LoginResponse receiver,
									ResponseStatus stat)
	{

	}

	public void replyCommandToChannel(int nCommand,
									  UserInfo target,
									  ResponseStatus stat)
	{

	}

	public void notifyCommand(int nCommand, ResponseStatus stat)
	{

	}
}
