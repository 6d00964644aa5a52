package cn.dradaria.upgrade.util.encode;

import cn.dradaria.upgrade.util.encode.format.FormatData;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 访问客户端接口的请求类
 */
public class ClientHttpRequestor
{

    /**
     * 服务器域名
     */
    private final String host;

    private final String authId;

    private final String authKey;

    private final String authIv;
    
    private final FormatData formatData;

    private final HttpRequestor requestor = new HttpRequestor();

    /** 构造函数，指定服务的host、加密格式化的实现和身份信息，
      * 并使用{@link #authId}作为用于编码使用的{@link #authIv} 
      * @param host 服务的host
      * @param formatData 加密格式化的实现
      * @param authId 身份的id
      * @param authKey 身份的密钥
    **/
    public ClientHttpRequestor(String host, FormatData formatData,
            String authId, String authKey)
    {
        this(host, formatData, authId, authKey, authId);
    }

    /** 构造函数，指定服务的host、加密格式化的实现、身份信息以及加密编码使用的初始化向量
      * @param host 服务的host
      * @param formatData 加密格式化的实现
      * @param authId 身份的id
      * @param authKey 身份的密钥
      * @param authIv 对请求进行编码时所采用的随机向量
    **/
    public ClientHttpRequestor(String host, FormatData formatData,
            String authId, String authKey, String authIv)
    {
        if (host.endsWith("/"))
        {
            host = host.substring(0, host.length() - 1);
        }
        this.host = host;
        this.authId = authId;
        this.authKey = authKey;
        this.authIv = authIv;
        this.formatData = formatData;
    }

    /** 发送post请求，访问服务的实现				
      * @param api 访问的接口名称
      * @return 服务返回的数据
      * @throws IOException api调用时的异常
      * @throws InterceptorClientException 客户的异常
    **/
    public String doPost(String api) throws IOException,
            InterceptorClientException
    {
        return doPost(api, null);
    }

    /** 发送post请求，访问服务的实现				
      * @param api 访问的接口名称
      * @param parameterMap 提交的数据
      * @return 服务返回的数据
      * @throws IOException api调用时的异常
      * @throws InterceptorClientException 客户的异常
    **/
    public String doPost(String api, Map<String, Object> parameterMap)
            throws IOException, InterceptorClientException
    {
        return doPost(api, parameterMap, null);
    }

    /** 发送post请求，访问服务的实现				
      * @param api 访问的接口名称
      * @param parameterMap 提交的数据
      * @param headerMap 提交的请求头
      * @return 服务返回的数据
      * @throws IOException api调用时的异常
      * @throws InterceptorClientException 客户的异常
    **/
    public String doPost(String api, Map<String, Object> parameterMap,
            Map<String, String> headerMap) throws IOException,
            InterceptorClientException
    {
        if (parameterMap == null)
        {
            parameterMap = new HashMap<String,Object>();
        }
        parameterMap.put("auth_token_id", authId);
        
        formatData.encodeParms(parameterMap, authKey, authIv);
        requestor.setParmsMap(parameterMap);
        requestor.setHeaderMap(headerMap);
        HttpRequestor.HttpRequestorResult requestorResult = requestor
                .doPost(genApiUrl(api));
        if (requestorResult.getStatusCode() < 300)
        {
            return formatData.decodeOuput(requestorResult.getResult(), authKey,
                    authIv);
        }
        else
        {
            throw new InterceptorClientException(InterceptorClientException.EXCEPTION_REQUEST_ERROR,
                    URLDecoder.decode(requestorResult.getResult(), "UTF-8"));
        }

    }

  

    /** 将api与server的host结合拼接出完整的请求的url				
      * @param api 接口名
      * @return 完整的请求的URL
    **/
    private String genApiUrl(String api)
    {
        if (!api.startsWith("/"))
        {
            api = "/" + api;
        }
        return host + api;
    }

    /** 返回验证的id				
      * @return 验证的id
    **/
    public String getAuthId()
    {
        return authId;
    }

    /** 返回验证的私钥				
      * @return 验证的私钥
    **/
    public String getAuthKey()
    {
        return authKey;
    }

    /** 返回服务的host
      * @return 服务的host
    **/
    public String getHost()
    {
        return host;
    }

    /** 返回加密时的IV值				
      * @return 加密时的IV值
    **/
    public String getAuthIv()
    {
        return authIv;
    }

}
