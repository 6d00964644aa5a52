/*
 * Exception carrying a numeric error code, whose message is the errorMsg entry for that code plus
 * ":" and the server text when that text is non-empty.
 */
package cn.dradaria.upgrade.util.encode;

/**
 * 当发生读取client客户数据失败时异常
 */
public class InterceptorClientException extends Exception
{

    /**
     * 用户参数中包含了不允许带有的参数
     */
    public final static int EXCEPTION_FORBIDDEN_TOKEN = 1;

    /**
     * 返回的加密结果非法
     */
    public final static int EXCEPTION_ERROR_ENCODE = 2;
    
    /**
     * 返回结果已过期
     */
    public final static int EXCEPTION_OVER_TIME = 3;
    
    /**
     * 请求返回了错误的结果
     */
    public final static int EXCEPTION_REQUEST_ERROR = 4;
    
    /**
     * Indexed directly by errorCode, so a code outside 0..4 throws ArrayIndexOutOfBoundsException
     * in the constructor; a new code needs a new entry here.
     */
    private final static String[] errorMsg = {
        "success",
        "用户参数中包含了不允许带有的参数",
        "返回的加密结果是非法的",
        "过期的返回结果",
        "获取的返回结果有误"
    };

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 4606199052450172231L;

    /**
     * 错误代码
     */
    private int errorCode = 0;

    /**
     * client-server的结果响应
     */
    private final String resultMsg;

    
    /** 根据错误号创建的异常
      * @param errorCode 错误号
      */
    public  InterceptorClientException(int errorCode)
    {
        // Passing "" makes getResultMsg return "" rather than null.
        this(errorCode,"");
    }
    
    /** 带有错误消息的异常构造函数				
      * @param errorCode 错误号
      * @param resultMsg 错误消息
    **/
    public InterceptorClientException(int errorCode,String resultMsg)
    {
        // Example: code 4 with "timeout" gives "获取的返回结果有误:timeout"; with "" or null, only the
        // table text is used.
        super(errorMsg[errorCode] + (isEmpty(resultMsg)?"":(":"+resultMsg)));
        this.errorCode = errorCode;
        this.resultMsg = resultMsg;
    }

    /**
     * 获取错误码
     * @return 错误码
     */
    public int getErrorCode() {
        return errorCode;
    }
    
    /**
     * 复写toString的输出字符串
     * @see java.lang.Throwable#toString()
     */
    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("{code: ").append(errorCode).append(", message:")
                .append(getMessage()).append("}");
        return result.toString();
    }
    
    public static boolean isEmpty(Object str)
    {
        // Only null and "" count as empty; whitespace does not.
        return (str == null) || ("".equals(str));
    }

    /**
     * 获取异常的服务器结果
     * @return 服务器结果
     */
    public String getResultMsg()
    {
        return resultMsg;
    }
}
