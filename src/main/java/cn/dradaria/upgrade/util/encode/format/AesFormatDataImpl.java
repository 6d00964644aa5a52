/*
 * Encrypts request parameters and decrypts responses with AES-CBC. encodeParms adds a timestamp,
 * serializes every parameter into one URL-encoded query string and encrypts it. It then replaces
 * the map contents with just that ciphertext and auth_token_id. decodeOuput decrypts the response
 * and drops its first 8 characters. In both directions the key and IV are first cut or zero-padded
 * to 16 characters.
 */
package cn.dradaria.upgrade.util.encode.format;

import cn.dradaria.upgrade.util.encode.InterceptorClientException;
import cn.dradaria.upgrade.util.encode.crypto.AesCbc128;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 与系统接口通信时用于加解密验证的实现 对需要拦截的服务进行响应时，服务器端需要按照
 * {@link AesFormatDataImpl#decodeOuput(String, String, String)}的方式格式化数据
 */
public class AesFormatDataImpl implements FormatData {
    /**
     * params中包含的时间戳格式化的字段
     */
    private final static String KEY_FORMATED_TIMESTAMP = "format_data_timestamp";

    /**
     * params中包含包含的经加密的数据
     */
    private final static String KEY_FORMATED_RESULT = "format_data_result";

    /**
     * 验证的身份token
     */
    private final static String KEY_AUTH_TOKEN_ID = "auth_token_id";

    /**
     * 每个请求的默认有效时间间隔
     */
    private final int intervalTime;

    public AesFormatDataImpl() {
        this(1800);
    }

    /**
     * 带有有效时间间隔的构造函数
     * 
     * @param intervalTime 有效时间间隔
     */
    public AesFormatDataImpl(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    /**
     * Mutates the caller's map in place, so the map must be modifiable. auth_token_id must be a
     * String or absent; if absent, null is put back.
     */
    @Override
    public void encodeParms(Map<String, Object> parms, String key, String vi)
            throws InterceptorClientException {
        // Both names are written by this format itself; a caller map that already has either is
        // rejected with code 1 before it is changed.
        if (parms.containsKey(AesFormatDataImpl.KEY_FORMATED_TIMESTAMP)
                || parms.containsKey(KEY_FORMATED_RESULT)) {
            throw new InterceptorClientException(
                    InterceptorClientException.EXCEPTION_FORBIDDEN_TOKEN);
        }
        // The timestamp is whole epoch seconds as a Long and goes inside the encrypted payload.
        parms.put(KEY_FORMATED_TIMESTAMP, TimeUnit.MILLISECONDS
                .toSeconds(System.currentTimeMillis()));
        String dataResult = packageParms(parms);
        // The token id is read before clear() so it survives in plain form next to the ciphertext;
        // it is also inside the encrypted string.
        String authTokenId = (String) parms.get(KEY_AUTH_TOKEN_ID);
        parms.clear();
        // If encryption fails, Aes128.encode returns null and format_data_result is put as null.
        parms.put(KEY_FORMATED_RESULT, Aes128.encode(dataResult, key, vi));
        parms.put(KEY_AUTH_TOKEN_ID, authTokenId);
    }

    @Override
    public String decodeOuput(String output, String key, String vi)
            throws InterceptorClientException {
        // A crypto failure in decode yields null, which is returned as null rather than thrown.
        String decodeResult = Aes128.decode(output, key, vi);
        String result;
        if (decodeResult == null) {
            result = null;
        } else {
            // The decrypted text must have at least 8 characters. Example: "12345678{...}" becomes
            // "{...}", while "1234" throws EXCEPTION_ERROR_ENCODE.
            if (decodeResult.length() < 8) {
                throw new InterceptorClientException(
                        InterceptorClientException.EXCEPTION_ERROR_ENCODE);
            }
            result = decodeResult.substring(8);
        }
        return result;
    }

    /**
     * Pairs follow the map's iteration order, and a collection expands to one key=item pair per
     * item. Example: {a:[1,2], b:null} gives "a=1&a=2&b=" in some order. An empty collection in
     * the middle adds nothing, but its separator still gives "&&".
     */
    private static String packageParms(Map<String, Object> parms) {
        Iterator<Map.Entry<String, Object>> iter = parms.entrySet().iterator();
        StringBuffer parmsStr = new StringBuffer();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            try {
                if (value instanceof Collection<?>) {
                    Collection<?> valueCollection = (Collection<?>) value;
                    boolean firstTag = true;
                    for (Object item : valueCollection) {
                        if (firstTag) {
                            firstTag = false;
                        } else {
                            parmsStr.append("&");
                        }
                        parmsStr.append(key)
                                .append("=")
                                .append(URLEncoder.encode(item.toString(),
                                        "UTF-8"));
                    }
                } else {
                    if (value == null) {
                        value = "";
                    }
                    parmsStr.append(key)
                            .append("=")
                            .append(URLEncoder.encode(value.toString(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported by the JVM, so this branch is not reached in practice.
                e.printStackTrace();
            }
            if (iter.hasNext()) {
                parmsStr.append("&");
            }
        }
        return parmsStr.toString();
    }

    /**
     * 加密编解码的工具类 内部专用
     */
    private static class Aes128 {

        /**
         * One static cipher helper is shared by every call and thread.
         */
        private final static AesCbc128 AES = new AesCbc128();

        private final static int AUTH_INFO_LENGTH = 16;

        private final static int AUTH_SUFFIX_CODE = 0;

        /**
         * Every listed JCE exception is swallowed and null returned; decode below follows the same
         * rule.
         */
        static String encode(String data, String key, String vi) {
            String result = null;
            key = formatAuthInfo(key);
            vi = formatAuthInfo(vi);
            try {
                result = AES.cbc_encrypt(key, vi, data);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
            return result;
        }

        static String decode(String data, String key, String vi) {
            String result = null;
            key = formatAuthInfo(key);
            vi = formatAuthInfo(vi);
            try {
                result = AES.cbc_decrypt(key, vi, data);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
            return result;
        }

        // 截断或以0补齐到16位
        private static String formatAuthInfo(String authInfo) {
            int authInfoLen = authInfo.length();
            if (authInfoLen > AUTH_INFO_LENGTH) {
                authInfo = authInfo.substring(0, AUTH_INFO_LENGTH);
            } else if (authInfoLen < AUTH_INFO_LENGTH) {
                String format = "%0" + (AUTH_INFO_LENGTH - authInfoLen) + "d";
                authInfo += String.format(format, AUTH_SUFFIX_CODE);
            }
            return authInfo;
        }
    }
}
