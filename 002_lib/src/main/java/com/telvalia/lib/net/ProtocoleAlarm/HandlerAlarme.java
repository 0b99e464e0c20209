/*
 * Gets each incoming alarm message from DialogueReceptionAlarme; throwing ends that dialogue
 * without acquitFinish.
 */
package com.telvalia.lib.net.ProtocoleAlarm;

import com.telvalia.lib.net.message.MessageMax;

public interface HandlerAlarme {

    public void nouvelleAlarme(MessageMax alarme) throws ExceptionTraitement;

}
