package com.telvalia.lib.surveil;

import java.util.EventListener;

/** Interface d'écoute d'un signal logiciel */
public interface LogicielListener extends EventListener {

   /** Evolution de l'état du logiciel associé
    *
    * @param old   Signal d'origine associé
    * @param nouv  Nouveau signal associé */
   public void signalModified(CommLogiciel.Signal old, CommLogiciel.Signal nouv);

}
