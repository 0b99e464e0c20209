/*
 * Holds a protocol event: the protocol that raised it, the message involved and a time, in final
 * fields. Pair builds one with a null message and System.currentTimeMillis() to report a dialogue
 * timeout.
 */
package com.telvalia.lib.net;

import com.telvalia.lib.net.message.MessageMax;

public class ProtocoleEvent {
    private final Protocole protocole;

    private final MessageMax message;

    private final long time;

    public ProtocoleEvent(Protocole who, MessageMax what, long when) {
        protocole = who;
        message = what;
        time = when;
    }

    public Protocole getProtocole() {
        return protocole;
    }

    public MessageMax getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}
