/*
 * Models a version-check response whose data carries a title, a description, upgrade, force and
 * uninstall flags and a download URL. It also holds database fields with an optional DbPatch, a
 * Splash entry and a news-hidden flag. VersionDataBean, DbPatch and Splash are inner classes of
 * VersionBean, so each instance is bound to an enclosing VersionBean and is reached through
 * getData(). Every getter returns the stored field without checks, so any string, object or list
 * may be null.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VersionBean extends BaseJsonBean {
	private VersionDataBean data;

	public VersionDataBean getData() {
		return data;
	}

	public void setData(VersionDataBean data) {
		this.data = data;
	}

	public class VersionDataBean {

		private String title;

		/**
		 * upgrade, force and uninstall read false when never assigned, and their getters use the
		 * get prefix rather than is.
		 */
		private boolean upgrade;

		private boolean force;

		private boolean uninstall;

		private String download_url;//安卓

		private String desc;

		//数据库

		private boolean db_update;

		/**
		 * db_update and db_download_url sit beside db_patch; nothing in this class decides which
		 * one applies when both are filled.
		 */
		private String db_download_url;

		/**
		 * db_version is a String while DbPatch holds its versions as ints, so comparing them needs
		 * parsing and handling of null or non-numeric text.
		 */
		private String db_version;

		private Splash splash;

		/**
		 * There is no setter for db_patch, so it stays null unless something assigns it through
		 * reflection.
		 */
		private DbPatch db_patch;

		/**
		 * The annotation maps the JSON key is_news_hidden onto isNewsHidden; the getter is
		 * isNewsHidden(), and the value reads false when absent.
		 */
		@SerializedName("is_news_hidden")
		private boolean isNewsHidden;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public boolean getUpgrade() {
			return upgrade;
		}

		public void setUpgrade(boolean upgrade) {
			this.upgrade = upgrade;
		}

		public boolean getForce() {
			return force;
		}

		public void setForce(boolean force) {
			this.force = force;
		}

		public boolean getUninstall() {
			return uninstall;
		}

		public void setUninstall(boolean uninstall) {
			this.uninstall = uninstall;
		}

		public String getDownload_url() {
			return download_url;
		}

		public void setDownload_url(String download_url) {
			this.download_url = download_url;
		}

		public String getDb_version() {
			return db_version;
		}

		public void setDb_version(String db_version) {
			this.db_version = db_version;
		}

		public boolean getDb_update() {
			return db_update;
		}

		public void setDb_update(boolean db_update) {
			this.db_update = db_update;
		}

		public String getDb_download_url() {
			return db_download_url;
		}

		public void setDb_download_url(String db_download_url) {
			this.db_download_url = db_download_url;
		}

		public Splash getSplash() {
			return splash;
		}

		public void setSplash(Splash splash) {
			this.splash = splash;
		}

		public DbPatch getDb_patch() {
			return db_patch;
		}

		public boolean isNewsHidden() {
			return isNewsHidden;
		}
	}

	/**
	 * Read-only holder of start and end versions as ints, a download URL and a hash_file string.
	 * Nothing checks that start_version is below end_version, and both read 0 when never assigned.
	 */
	public class DbPatch {

		private int start_version;

		private int end_version;

		private String download_url;

		private String hash_file;

		public int getStart_version() {
			return start_version;
		}

		public int getEnd_version() {
			return end_version;
		}

		public String getDownload_url() {
			return download_url;
		}

		public String getHash_file() {
			return hash_file;
		}

    }

	/**
	 * 开屏广告类
	 */
	public class Splash {
		/**
		 * is_ad and time_interval are Strings rather than a boolean or a number, so callers must
		 * parse them and handle null. Only time_interval, is_ad and img_url have setters; the
		 * other fields are assigned only through reflection.
		 */
		private String is_ad;
		private String img_url;
		private String video_src;
		private String source_id;
		/**
		 * exposure_url and click_url may be null or empty, and their getters return the stored
		 * lists without copying.
		 */
		private ArrayList<String> exposure_url;
		private ArrayList<String> click_url;
		private String time_interval;
		private String source_url;
		private boolean inmobi;

		public String getTime_interval() {
			return time_interval;
		}

		public void setTime_interval(String time_interval) {
			this.time_interval = time_interval;
		}

		public String getIs_ad() {
			return is_ad;
		}

		public void setIs_ad(String is_ad) {
			this.is_ad = is_ad;
		}

		public String getImg_url() {
			return img_url;
		}

		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}

		public String getSource_id() {
			return source_id;
		}

		public String getSource_url() {
			return source_url;
		}

		public boolean isInmobi() {
			return inmobi;
		}

		public ArrayList<String> getExposure_url() {
			return exposure_url;
		}

		public ArrayList<String> getClick_url() {
			return click_url;
		}

		public String getVideo_src() {
			return video_src;
		}
	}
}
