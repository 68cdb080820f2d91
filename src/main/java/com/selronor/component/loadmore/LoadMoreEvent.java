package com.selronor.component.loadmore;

/**
 * Handed to {@link LoadMoreHandler#onLoadMore} each time the list asks for its next page.
 */
public class LoadMoreEvent {
}
