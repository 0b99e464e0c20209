package com.telvalia.lib.exception;

/**
 * Les exceptions de type ExceptionParametre definissent tous les problèmes le don d'un argument
 * constructeur qui ne correspond pas aux attentes nécéssaire à la réalisation de cette méthode
 *  
 */
public class ExceptionParametre extends Exception {
}
