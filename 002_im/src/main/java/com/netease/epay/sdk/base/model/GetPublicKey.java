/*
 * Model of the get_ewallet_public_key.htm answer, holding the public key string.
 */
package com.netease.epay.sdk.base.model;

public class GetPublicKey {
    public String publicKey;
}
