/*
 * One page of corporate receiver accesses; getItemsCount gives 0 when the body has no list, so a
 * missing field ends paging.
 */
package com.miberex.token.volley.response;

import com.miberex.token.volley.model.CorpParking;

import java.util.List;

public class CorpParkingsResponse extends ListResponse {
    private List<CorpParking> receiverAccesses;

    public List<CorpParking> getReceiverAccesses() {
        return receiverAccesses;
    }

    @Override
    public int getItemsCount() {
        return receiverAccesses == null ? 0 : receiverAccesses.size();
    }
}
