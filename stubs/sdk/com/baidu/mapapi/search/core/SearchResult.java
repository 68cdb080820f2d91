package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu map SDK's search answer (the SDK is not served): whether it found
 * something.
 */
public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
