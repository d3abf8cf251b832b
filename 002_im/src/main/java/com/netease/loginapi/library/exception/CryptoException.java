package com.netease.loginapi.library.exception;

/**
 * Encrypting or decrypting a stored value failed.
 */
public class CryptoException extends Exception {

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
