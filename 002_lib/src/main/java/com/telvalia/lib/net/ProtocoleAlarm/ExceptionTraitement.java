/*
 * Checked exception a HandlerAlarme throws when it cannot process an alarm; its four constructors
 * take a message, a cause, both or neither.
 */
package com.telvalia.lib.net.ProtocoleAlarm;

public class ExceptionTraitement extends Exception {

    public ExceptionTraitement() {
        super();
    }

    public ExceptionTraitement(String message) {
        super(message);
    }

    public ExceptionTraitement(Exception cause) {
        super(cause);
    }

    public ExceptionTraitement(String message, Exception cause) {
        super(message, cause);
    }
}
