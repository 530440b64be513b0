package cn.com.nordedor.autoexpert.beans;

/**
 * 竞价订单聊天
 */
public class BargainOrderChatBean {

    public class MessageBean {
        private int order_status;
        private String money;
        private String total_money;
        private String custom_car_money;
        private String deposit_agreement_url;

        public int getOrder_status() {
            return order_status;
        }

        public String getMoney() {
            return money;
        }

        public String getTotal_money() {
            return total_money;
        }

        public String getCustom_car_money() {
            return custom_car_money;
        }

        public String getDeposit_agreement_url() {
            return deposit_agreement_url;
        }
    }
}
