/*
 * JsonUtil.parseResponse always returns one of these, even for a null answer. In that case id and
 * customdata stay null, nbr stays 0 and the item list is empty.
 */
package com.zero.iad.core.bean.response;

import com.zero.iad.core.bean.AdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed server answer: its ad items in bid order, or the no-bid reason when there are none.
 */
public class Response {
    private String response_id;
    /**
     * Starts as an empty list so the parser can append without a null check; setAdItems replaces
     * it with whatever list is passed.
     */
    private List<AdItem> adItems = new ArrayList<>();
    private int nbr;
    private String customdata;

    public String getResponse_id() {
        return response_id;
    }

    public void setResponse_id(String response_id) {
        this.response_id = response_id;
    }

    public List<AdItem> getAdItems() {
        return adItems;
    }

    public void setAdItems(List<AdItem> adItems) {
        this.adItems = adItems;
    }

    public int getNbr() {
        return nbr;
    }

    public void setNbr(int nbr) {
        this.nbr = nbr;
    }

    public String getCustomdata() {
        return customdata;
    }

    public void setCustomdata(String customdata) {
        this.customdata = customdata;
    }

    @Override
    public String toString() {
        return "Response{response_id='" + response_id + "', adItems=" + adItems + ", nbr=" + nbr
                + ", customdata='" + customdata + "'}";
    }
}
