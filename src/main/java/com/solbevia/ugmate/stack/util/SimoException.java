package com.solbevia.ugmate.stack.util;

/**
 * The base of the app's own exceptions.
 */
public class SimoException extends Exception {
}
