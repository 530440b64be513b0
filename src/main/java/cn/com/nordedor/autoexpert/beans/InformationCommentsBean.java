/*
 * Models a comment-list response: data carries a hot group and a new group, each with a group type
 * and a list of comments, plus page and total-count fields. getComments is the read path: it
 * merges both groups into one new list, hot first, and stamps each comment with its group's type
 * so the flat list still tells the groups apart. Payload keys in snake case are mapped through
 * SerializedName. The nested classes are inner classes, so creating one by hand needs an enclosing
 * InformationCommentsBean.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class InformationCommentsBean extends BaseJsonBean {
	private DataBean data;

	public DataBean getData() {
		return data;
	}

	/**
	 * Returns a fresh list on every call, never null: null data, a null group, or a null or empty
	 * group list just adds nothing. The comment objects are shared with data, not copied, and this
	 * call writes into them. Example: hot has 2 comments with group type 1 and new has 3 with type
	 * 2; the result holds 5 comments, the first 2 now typed 1 and the last 3 typed 2.
	 */
	public ArrayList<CommentsListBean> getComments() {
		ArrayList<CommentsListBean> tempComments = new ArrayList<CommentsListBean>();
		if (data != null) {
			if (data.getHotComments() != null) {
				if (data.getHotComments().getList() != null && !data.getHotComments().getList().isEmpty()) {
					for (int i = 0; i < data.getHotComments().getList().size(); i++) {
						// Overwrites whatever type the comment held; repeated calls stamp the same
						// value again.
						data.getHotComments().getList().get(i).setType(data.getHotComments().getType());
					}
					tempComments.addAll(data.getHotComments().getList());
				}
			}

			if (data.getNewComments() != null) {
				if (data.getNewComments().getList() != null && !data.getNewComments().getList().isEmpty()) {
					for (int i = 0; i < data.getNewComments().getList().size(); i++) {
						data.getNewComments().getList().get(i).setType(data.getNewComments().getType());
					}
					tempComments.addAll(data.getNewComments().getList());
				}
			}
		}
		return tempComments;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public class DataBean {
		private int pages = 0;
		@SerializedName("comment_cnt")
		private int commentCnt = 0;
		@SerializedName("hot_comments")
		private CommentsBean hotComments;
		@SerializedName("new_comments")
		private CommentsBean newComments;

		public int getPages() {
			return pages;
		}

		public void setPages(int pages) {
			this.pages = pages;
		}

		public int getCommentCnt() {
			return commentCnt;
		}

		public void setCommentCnt(int commentCnt) {
			this.commentCnt = commentCnt;
		}

		public CommentsBean getHotComments() {
			return hotComments;
		}

		public void setHotComments(CommentsBean hotComments) {
			this.hotComments = hotComments;
		}

		public CommentsBean getNewComments() {
			return newComments;
		}

		public void setNewComments(CommentsBean newComments) {
			this.newComments = newComments;
		}
	}

	public class CommentsBean {
		private int type;
		private ArrayList<CommentsListBean> list;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public ArrayList<CommentsListBean> getList() {
			return list;
		}

		public void setList(ArrayList<CommentsListBean> list) {
			this.list = list;
		}
	}

	public class CommentsListBean implements Serializable {
		/**
		 * These serialVersionUID values must stay unchanged for previously serialized instances to
		 * be read back. Gson matches is_like to the isLike field itself, not to the isLike() and
		 * setLike accessors.
		 */
		private static final long serialVersionUID = -5608157239316667514L;
		private String id;
		/**
		 * Has no SerializedName key of its own here; getComments fills it from the enclosing
		 * group's type.
		 */
		private int type;
		private UserBean user;
		private String content;
		@SerializedName("like_cnt")
		private int likeCnt;
		@SerializedName("created_at")
		private String createdAt;
		@SerializedName("is_like")
		private boolean isLike;
		@SerializedName("reply_cnt")
		private int replyCnt;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public UserBean getUser() {
			return user;
		}

		public void setUser(UserBean user) {
			this.user = user;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public int getLikeCnt() {
			return likeCnt;
		}

		public void setLikeCnt(int likeCnt) {
			this.likeCnt = likeCnt;
		}

		public String getCreatedAt() {
			return createdAt;
		}

		public void setCreatedAt(String createdAt) {
			this.createdAt = createdAt;
		}

		public boolean isLike() {
			return isLike;
		}

		public void setLike(boolean isLike) {
			this.isLike = isLike;
		}

		public int getReplyCnt() {
			return replyCnt;
		}

		public void setReplyCnt(int replyCnt) {
			this.replyCnt = replyCnt;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

	public class UserBean implements Serializable {
		private static final long serialVersionUID = -8500514287537216324L;
		private String id;
		private String nickname;
		private String avatar;

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
	}
}
