/*
 * One entry of account history: amount, createtime and pay_type, all strings; the amount is text,
 * not a number, so sums need parsing.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class UserAccountBean implements Serializable {
    private String amount;
    private String createtime;
    private String pay_type;

    public String getAmount() {
        return amount;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getPay_type() {
        return pay_type;
    }
}
