/*
 * Holds the password page response, whose data carries only need_old_password.
 */
package cn.com.nordedor.autoexpert.beans;

public class PasswordPageBeans extends BaseJsonBean {

	private PasswordDataBean data;

	public PasswordDataBean getData() {
		return data;
	}

	public class PasswordDataBean {
		/**
		 * An int flag rather than a boolean; it reads 0 when absent.
		 */
		private int need_old_password;

		public int getNeed_old_password() {
			return need_old_password;
		}

	}
}
