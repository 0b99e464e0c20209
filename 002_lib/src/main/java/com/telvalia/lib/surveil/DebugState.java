package com.telvalia.lib.surveil;

/** Classe pour gérer les statuts dans la classe gardien */
public class DebugState {
   /** Message de trace */
   public String msg;
   /** Optionnel : numéro associé à un message */
   public int num;

   //=============================================================================

   /** Constructeur avec juste un message */
   public DebugState(String m) {
      msg = m;
      // -1 means no number is attached; toString then prints the message alone.
      num = -1;
   }

   /** Message suivi du numéro s'il est renseigné */
   @Override
   public String toString() {
      return num == -1 ? msg : msg + " (" + num + ")";
   }
}
