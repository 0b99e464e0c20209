package com.telvalia.lib.exception.io;

import java.io.IOException;

/**
 * Les exceptions de type ExceptionReconnexionImpossible signalent l'impossibilité de reconnexion
 * cette exception sera inéluctablement liée à une déconnexion préelable
 *
 */
public class ExceptionReconnexionImpossible extends IOException {
}
