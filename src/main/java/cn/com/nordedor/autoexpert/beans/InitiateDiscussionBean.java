/*
 * Wraps a response whose data carries only an id string, read through getData().getId().
 */
package cn.com.nordedor.autoexpert.beans;

public class InitiateDiscussionBean extends BaseJsonBean {
	private DiscussionBean data;

	public DiscussionBean getData() {
		return data;
	}

	public class DiscussionBean {
		private String id;

		public String getId() {
			return id;
		}
	}

}
