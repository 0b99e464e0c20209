/*
 * Callbacks for listeners added to a Protocole; Pair implements them, routing newMessage to
 * dialogues and ignoring connected and disconnected.
 */
package com.telvalia.lib.net;

public interface ProtocoleListener {

	public void newMessage(ProtocoleEvent event);
	
	public void connected(ProtocoleEvent event);
	
	public void disconnected(ProtocoleEvent event);
	
	public void error(ProtocoleEvent event);
	
	public void messageSent(ProtocoleEvent event);
}
