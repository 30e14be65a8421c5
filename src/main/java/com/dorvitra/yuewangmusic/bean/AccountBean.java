/*
 * Account data: the balance as a double and the paypass value as text, both read-only.
 */
package com.dorvitra.yuewangmusic.bean;

import java.io.Serializable;

public class AccountBean implements Serializable {
    private double balance;
    private String paypass;

    public double getBalance() {
        return balance;
    }

    public String getPaypass() {
        return paypass;
    }
}
