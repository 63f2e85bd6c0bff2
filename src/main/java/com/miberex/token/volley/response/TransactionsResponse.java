/*
 * One page of transactions; getItemsCount gives 0 when the list is absent, so paging stops instead
 * of failing on null.
 */
package com.miberex.token.volley.response;

import com.miberex.token.volley.model.Transaction;

import java.util.List;

public class TransactionsResponse extends ListResponse {
    private List<Transaction> transactions;

    public List<Transaction> getTransactions() {
        return transactions;
    }

    @Override
    public int getItemsCount() {
        return transactions == null ? 0 : transactions.size();
    }
}
