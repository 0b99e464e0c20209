package com.telvalia.lib.exception;

/**
 * Les exceptions de type {@link ExceptionBegaiement} sont des exception de
 * base de données environ dû à un enregistremrnt, impliquant que l'enregistrement suivant est
 * fonctionnel
 *
 */
public class ExceptionBegaiement extends ExceptionErreurEnregistrement {
}
