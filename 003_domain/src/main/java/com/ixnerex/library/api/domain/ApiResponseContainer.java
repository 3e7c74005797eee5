/*
 * Mutable holder for an API response body, carrying a list of items or a single item alongside
 * paging, facets, currency and sort filters, a summary matrix and a nested dictionary; it has no
 * logic, so each getter returns the stored reference and each setter replaces it without checks.
 */
package com.ixnerex.library.api.domain;

import java.util.List;
import java.util.Map;

public class ApiResponseContainer<T> {

    private List<T> items;
    private T item;
    private PageInformation paging;
    private List<Facet> facets;
    private Filter<AvailableCurrency> currencies;
    private Filter<Sort> sorting;
    /**
     * Raw Map with no type parameters, so neither its keys nor its values are checked at compile
     * time.
     */
    private Map summaryMatrix;
    /**
     * Three string keys lead to each value; a missing outer or middle key gives null, so chained
     * get calls need a null check at each level.
     */
    private Map<String, Map<String, Map<String, Object>>> dictionary;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public PageInformation getPaging() {
        return paging;
    }

    public void setPaging(PageInformation paging) {
        this.paging = paging;
    }

    public List<Facet> getFacets() {
        return facets;
    }

    public void setFacets(List<Facet> facets) {
        this.facets = facets;
    }

    public Filter<AvailableCurrency> getCurrencies() {
        return currencies;
    }

    public void setCurrencies(Filter<AvailableCurrency> currencies) {
        this.currencies = currencies;
    }

    public Filter<Sort> getSorting() {
        return sorting;
    }

    public void setSorting(Filter<Sort> sorting) {
        this.sorting = sorting;
    }

    public Map getSummaryMatrix() {
        return summaryMatrix;
    }

    public void setSummaryMatrix(Map summaryMatrix) {
        this.summaryMatrix = summaryMatrix;
    }

    public Map<String, Map<String, Map<String, Object>>> getDictionary() {
        return dictionary;
    }

    public void setDictionary(Map<String, Map<String, Map<String, Object>>> dictionary) {
        this.dictionary = dictionary;
    }
}
