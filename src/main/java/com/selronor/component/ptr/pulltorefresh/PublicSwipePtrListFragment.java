/*
 * Declares an abstract subclass of SwipePtrListFragment that adds no members.
 */
package com.selronor.component.ptr.pulltorefresh;

public abstract class PublicSwipePtrListFragment<T> extends SwipePtrListFragment<T> {
}
