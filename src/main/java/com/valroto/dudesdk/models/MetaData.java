/*
 * Two final paging counters, set once through the constructor and never changed afterwards.
 */
package com.valroto.dudesdk.models;

/**
 * The "resultsMetaData" object of a paged response, filled by Gson. Record indexes are 1-based,
 * so the next page starts at actualEndIndex + 1.
 */
public class MetaData {
	/**
	 * No records and no end index, so paging starts at 1 and never continues. Shared, so never
	 * mutate it.
	 */
	public static final MetaData EMPTY_META_DATA = new MetaData(0, 0);

	public final int totalRecords;
	/**
	 * The last record index of this page, e.g. 20 after records 1 to 20, so the next page starts
	 * at 21.
	 */
	public final int actualEndIndex;

	public MetaData(int totalRecords, int actualEndIndex) {
		this.totalRecords = totalRecords;
		this.actualEndIndex = actualEndIndex;
	}
}
