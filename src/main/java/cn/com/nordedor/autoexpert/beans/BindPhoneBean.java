/*
 * Phone-binding response whose data block carries its own error_code and message.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

/**
 * 绑定手机号结果
 */
public class BindPhoneBean extends BaseJsonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public class DataBean {
        /**
         * The Java names differ from the JSON keys, so renaming these fields keeps the mapping,
         * but changing the annotation breaks it.
         */
        @SerializedName("error_code")
        private int error_codeX;
        @SerializedName("message")
        private String messageX;

        public int getError_codeX() {
            return error_codeX;
        }

        public String getMessageX() {
            return messageX;
        }
    }
}
