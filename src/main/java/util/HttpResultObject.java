/*
 * Wraps the outcome of an HTTP call: either a typed result with connection true, or an error code
 * and message with connection false. setConnectionResult and both setError methods are what set
 * the flag, so callers check isConnection before reading the result. Error messages come from a
 * fixed table keyed by the CONNECTION_* and NO_* codes.
 */
package util;

public class HttpResultObject<Type> {
	private boolean connection;
	private String errorInfo;
	private int errorCode;
	private Type result;

	public static final int CONNECTION_TIME_OUT = 100;
	public static final int CONNECTION_FAILED = 101;
	public static final int CONNECTION_USER = 102;
	public static final int NO_NETWORK = 103;
	public static final int CONNECTION_NETWORK_FAILED = 104;
	public static final int NO_LOGIN = 105;
	public static final String NO_LOGIN_STR = "LOGIN_TIMEOUT";

	public boolean isConnection() {
		return connection;
	}

	public void setConnection(boolean connection) {
		this.connection = connection;
	}

	/**
	 * A missing or empty message is replaced by a generic network-error text, which is stored, so
	 * the field is never empty after this call.
	 */
	public String getErrorInfo() {
		if (errorInfo == null || errorInfo.equals("")) {
			errorInfo = "网络异常！ ";
		}
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * The default is written into the field, so later calls keep it: getResult("a") on an empty
	 * object returns "a", and a following getResult("b") still returns "a".
	 */
	public Type getResult(Type defaultResult) {
		if (result == null) {
			result = defaultResult;
		}
		return result;
	}

	public void setResult(Type result) {
		this.result = result;
	}

	public void setError(int errorCode, String errorInfo) {
		this.connection = false;
		this.errorCode = errorCode;
		this.errorInfo = this.getErrorString(errorCode, errorInfo);
	}

	public void setError(int errorCode) {
		this.connection = false;
		this.errorCode = errorCode;
		this.errorInfo = this.getErrorString(errorCode);
	}

	public void setConnectionResult(Type result) {
		this.connection = true;
		this.result = result;
	}

	/**
	 * An unknown code matches no case and yields "".
	 */
	public String getErrorString(int errorCode) {
		String returnResult = "";
		switch (errorCode) {
			case CONNECTION_TIME_OUT:
				returnResult = "连接服务器超时,请稍后重试！";
				break;
			case CONNECTION_FAILED:
				returnResult = "连接服务器失败，请稍后重试！";
				break;
			case CONNECTION_USER:
				returnResult = "出错了，";
				break;
			case NO_NETWORK:
				returnResult = "未找到网络，请检查网络！";
				break;
			case CONNECTION_NETWORK_FAILED:
				returnResult = "网络异常！请稍后重试！";
				break;
			case NO_LOGIN:
				returnResult = "你没有登录或登录超时";
				break;
		}
		return returnResult;
	}

	/**
	 * The detail is appended with no separator. The CONNECTION_USER text ends in a comma so the
	 * detail reads on from it, and a null msgString appends the text "null".
	 */
	public String getErrorString(int errorCode, String msgString) {
		String returnResult = getErrorString(errorCode);
		returnResult += msgString;
		return returnResult;
	}

}
