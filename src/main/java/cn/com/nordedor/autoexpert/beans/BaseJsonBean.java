/*
 * Common envelope that the response beans here extend: a success flag, an error code and a
 * message, read through getErrcode and getErrmsg over error_code and message.
 */
package cn.com.nordedor.autoexpert.beans;

public class BaseJsonBean {
	private boolean result;
	private int error_code;
	private String message;

	/**
	 * @return http请求结果
	 */
	public boolean isResult() {
		return result;
	}

	/**
	 * @return 详细错误代码
	 */
	public int getErrcode() {
		return error_code;
	}

	/**
	 * @return 错误描述信息
	 */
	public String getErrmsg() {
		return message;
	}

}
