/*
 * Immutable holder for a start index, page size and end index, each set once in the constructor.
 */
package com.valroto.dudesdk.models;

public class Filter {
	public final int startIndex;
	public final int pageSize;
	public final int endIndex;

	public Filter(int startIndex, int pageSize, int endIndex) {
		this.startIndex = startIndex;
		this.pageSize = pageSize;
		this.endIndex = endIndex;
	}
}
