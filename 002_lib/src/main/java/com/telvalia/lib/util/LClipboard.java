/*
 * Puts a string on the system clipboard as plain text.
 */
package com.telvalia.lib.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

/**
 * Presse-papier du système.
 */
public class LClipboard
{
   public static void setClipboard(String str)
   {
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      Transferable transferable = new StringSelection(str);
      // With a null owner, no notice is received when another program replaces the content.
      clipboard.setContents(transferable, null);
   }
}
