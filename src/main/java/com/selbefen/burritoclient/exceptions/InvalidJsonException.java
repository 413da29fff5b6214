package com.selbefen.burritoclient.exceptions;

/**
 * This exception is thrown when the format of returned json is invalid
 */
public class InvalidJsonException extends Exception{

}
