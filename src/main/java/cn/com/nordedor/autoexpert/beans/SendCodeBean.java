/*
 * Adds to BaseJsonBean a data object with a user_exist flag, an error_code and a message, each
 * with a setter and a getter.
 */
package cn.com.nordedor.autoexpert.beans;

public class SendCodeBean extends BaseJsonBean {
	private SendCodeDataBean data;

	public SendCodeDataBean getData() {
		return data;
	}

	public void setData(SendCodeDataBean data) {
		this.data = data;
	}

	public class SendCodeDataBean {
		private boolean user_exist;
		/**
		 * error_code reads 0 and user_exist reads false when never assigned.
		 */
		private int error_code;
		private String message;

		/**
		 * isUser_exist and getUser_exist read the same field, so either name gives the same value.
		 */
		public boolean isUser_exist() {
			return user_exist;
		}

		public int getError_code() {
			return error_code;
		}

		public void setError_code(int error_code) {
			this.error_code = error_code;
		}

		public boolean getUser_exist() {
			return user_exist;
		}

		public void setUser_exist(boolean user_exist) {
			this.user_exist = user_exist;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
