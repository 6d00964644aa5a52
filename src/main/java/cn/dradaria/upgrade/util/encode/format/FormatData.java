package cn.dradaria.upgrade.util.encode.format;

import cn.dradaria.upgrade.util.encode.InterceptorClientException;

import java.util.Map;

/**
 * Wire format of the upgrade server calls: how request parameters are packed and how a reply is
 * unpacked, both with the app's key and IV.
 */
public interface FormatData {

    /**
     * Replaces the contents of parms in place with the packed form.
     *
     * @param parms request parameters; must not already hold the format's own keys
     * @param key secret key
     * @param vi initialisation vector
     * @throws InterceptorClientException when parms holds a reserved key
     */
    void encodeParms(Map<String, Object> parms, String key, String vi)
            throws InterceptorClientException;

    /**
     * @param output the reply body as received
     * @param key secret key
     * @param vi initialisation vector
     * @return the plain reply, or null when it cannot be decrypted
     * @throws InterceptorClientException when the decrypted reply is malformed
     */
    String decodeOuput(String output, String key, String vi)
            throws InterceptorClientException;
}
