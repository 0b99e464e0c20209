package com.telvalia.lib.exception;

/**
 * Les exceptions de type ExceptionNonSupporte deifinissent les opérations qui ne sont pas supportées
 * herités de cette classe sont systématiquement des exceptions déportées dû à une erreur de configuration d'attribution de support
 * ou même à une erreur de dévellopement
 * 
 */
public class ExceptionNonSupporte extends Exception {
}
