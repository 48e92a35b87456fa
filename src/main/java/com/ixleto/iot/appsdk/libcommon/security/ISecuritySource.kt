package com.ixleto.iot.appsdk.libcommon.security

/**
 * Interface to customize the app key and the signing algorithm
 */
interface ISecuritySource {
    /**
     * Getter of app key
     *
     * @return the app key
     */
    fun getAppKey(): String

    /**
     * security algorithm
     *
     * @param input      the data to sign
     * @param signMethod the signing method
     * @return the string of security signature
     */
    fun sign(input: String, signMethod: String): String
}
