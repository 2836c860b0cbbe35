package com.zenlatia.model;

import java.util.List;

/**
 * A list of items returned by the search API (Gson): each item is a map of the item's fields.
 */
public class ListResponse {
    public List itemsList;
}
