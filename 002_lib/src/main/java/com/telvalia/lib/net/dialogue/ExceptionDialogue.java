/*
 * IOException subtype thrown by dialogues on an unexpected reply.
 */
package com.telvalia.lib.net.dialogue;

import java.io.IOException;

public class ExceptionDialogue extends IOException {

    public ExceptionDialogue(String msg) {
        super(msg);
    }

}
