/*
 * Fluent builder for list or single-object API replies. Chained calls record items, paging,
 * facets, summary, sorting, currencies, dictionary entries and headers. build() assembles them
 * into a map body plus an optional Cache-Control header. The status is set only by ok() or
 * accepted(); without one of them, getStatus hands a null status to ResponseEntity. Items are
 * accepted only next to some metadata entry, otherwise buildBody throws.
 */
package com.ixnerex.library.api.response.builder;

import com.ixnerex.library.api.domain.AvailableCurrency;
import com.ixnerex.library.api.domain.Facet;
import com.ixnerex.library.api.domain.PageInformation;
import com.ixnerex.library.api.domain.Sort;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;

public class ResponseEntityBuilder<T> extends AbstractResponseEntityBuilder<T> {

    private List<T>                  items;
    private PageInformation          pageInformation;
    private List<Facet>              facets;
    private Object                   summaryMatrix;
    private Integer                  maxAge;
    private T                        singleResult;
    private List<Sort>               sorting;
    private List<AvailableCurrency>  availableCurrencies;
    private Map<String, Map<String, Map<String, Object>>> dictionary;
    /**
     * Shared by withHeaders and buildHeaders, so the caller's headers and Cache-Control end up in
     * one object.
     */
    private HttpHeaders              httpHeaders = new HttpHeaders();

    public ResponseEntityBuilder<T> result(List<T> items) {
        this.items = items;
        return this;
    }

    public ResponseEntityBuilder<T> result(T item) {
        // A List that reaches this overload, for example when T is inferred as Object, is still
        // stored as items, so it is serialized under "items" and not under "item".
        if (item instanceof List) {
            this.items = (List<T>)item;
        } else {
            this.singleResult = item;
        }
        return this;
    }

    public ResponseEntityBuilder<T> summarized(Map m) {
        this.summaryMatrix = m;
        return this;
    }

    public ResponseEntityBuilder<T> paginated(Integer offset, Integer limit, Integer total) {
        // PageInformation takes limit before offset, the reverse of this method's parameter order.
        this.pageInformation = new PageInformation(limit, offset, total);
        return this;
    }

    public ResponseEntityBuilder<T> faceted(List<Facet> facets) {
        this.facets = facets;
        return this;
    }

    public ResponseEntityBuilder<T> cached(Integer maxAge) {
        this.maxAge = maxAge;
        return this;
    }

    public ResponseEntityBuilder<T> sorted(List<Sort> sorts) {
        this.sorting = sorts;
        return this;
    }

    public ResponseEntityBuilder<T> selectableCurrencies(List<AvailableCurrency> currencies) {
        this.availableCurrencies = currencies;
        return this;
    }

    /**
     * The map is created on first use; a repeated entity name replaces the earlier dictionary.
     */
    public ResponseEntityBuilder<T> dictionaryFor(String entity, Map<String, Map<String, Object>> entityDictionary) {
        if (dictionary == null) {
            dictionary = new HashMap<>();
        }
        dictionary.put(entity, entityDictionary);
        return this;
    }

    public ResponseEntityBuilder<T> withHeaders(HttpHeaders httpHeaders) {
        // putAll replaces existing values for the same header names instead of appending to them.
        this.httpHeaders.putAll(httpHeaders);
        return this;
    }

    public ResponseEntityBuilder<T> ok() {
        httpStatus = HttpStatus.OK;
        return this;
    }
    
    public ResponseEntityBuilder<T> accepted() {
        httpStatus = HttpStatus.ACCEPTED;
        return this;
    }
    
    protected Object buildBody() {
        Map<String, Object> body = new HashMap<>();

        if (this.facets != null) {
            body.put("facets", this.facets);
        }

        if (this.pageInformation != null) {
            body.put("paging", this.pageInformation);
        }

        if (this.summaryMatrix != null) {
            body.put("summary_matrix", this.summaryMatrix);
        }

        // Empty currency or sort lists are left out, while an empty facets list still produces a
        // "facets" key.
        if (this.availableCurrencies != null && !availableCurrencies.isEmpty()) {
            Map<String, Object> currencies = new HashMap<>();
            currencies.put("criteria", "currency_code");
            currencies.put("values", this.availableCurrencies);
            body.put("currencies", currencies);
        }

        if (this.sorting != null && !sorting.isEmpty()) {
            Map<String, Object> sorting = new HashMap<>();
            sorting.put("criteria", "order_by");
            sorting.put("values", this.sorting);
            body.put("sorting", sorting);
        }

        if (this.dictionary != null && !this.dictionary.isEmpty()) {
            body.put("dictionary", this.dictionary);
        }

        // Items are added after all metadata so the emptiness check sees metadata only. Example:
        // items plus paging gives a body with paging and items, but items alone throws.
        if (this.items != null) {
            if (body.isEmpty()) {
                throw new RuntimeException("This will make the response to be sent at root level, simply return the list if it's the desired response");
            } else {
                body.put("items", this.items);
            }
        }

        // items may already be in the body at this point, so a single result alongside a list is
        // accepted even with no other metadata.
        if (this.singleResult != null) {
            if (body.isEmpty()) {
                throw new RuntimeException("This will make the response to be sent at root level, simply return the object if it's the desired response");
            } else {
                body.put("item", this.singleResult);
            }
        }

        return body;
    }

    @Override
    protected HttpHeaders buildHeaders() {

        // If cached() was never called, no Cache-Control header is added.
        if(this.maxAge != null) {
            httpHeaders.add("Cache-Control", "max-age=" + maxAge);
        }
        return httpHeaders;
    }

    @Override
    protected HttpStatus getStatus() {
        return httpStatus;
    }
}
