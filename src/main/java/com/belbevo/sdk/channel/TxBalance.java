/*
 * Holds a balance value as text. It has no setter, so the value is fixed at construction.
 */
package com.belbevo.sdk.channel;

public class TxBalance {

    private String balance;

    public TxBalance(String balance) {
        this.balance = balance;
    }

    public String getBalance() {
        return balance;
    }

    @Override
    public String toString() {
        return "TxBalance{" +
                "balance='" + balance + '\'' +
                '}';
    }
}
