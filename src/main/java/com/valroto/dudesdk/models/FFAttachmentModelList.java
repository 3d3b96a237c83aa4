/*
 * Presents a page of FFAttachmentModel results as a List, together with the Filter that was used
 * and the MetaData returned, and passes every List method to the wrapped list. EMPTY_LIST is a
 * single shared instance for the no-results case.
 */
package com.valroto.dudesdk.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class FFAttachmentModelList implements List<FFAttachmentModel> {

	/**
	 * One shared instance with no filter, an empty ArrayList and empty metadata. Its add and
	 * remove methods write to that single ArrayList, so anything added is seen by every user of
	 * EMPTY_LIST.
	 */
	public static final FFAttachmentModelList EMPTY_LIST = new FFAttachmentModelList(null, new ArrayList<FFAttachmentModel>(), MetaData.EMPTY_META_DATA);
	
    private Filter filter;
    /**
     * Kept as given, not copied, so changes through this wrapper and through the caller's list are
     * seen by both.
     */
    private List<FFAttachmentModel> results;
    private MetaData resultsMetaData;

    // FACTORY ----------------------------------------------------------------
    public FFAttachmentModelList(@Nullable Filter filter,
                                 @NonNull List<FFAttachmentModel> results,
                                 @NonNull MetaData resultsMetaData) {
        this.filter = filter;
        this.results = results;
        this.resultsMetaData = resultsMetaData;
    }

    public Filter getFilter() {
        return filter;
    }

    public MetaData getMetaData() {
        return resultsMetaData;
    }

    @Override
    public void add(int index, FFAttachmentModel element) {
        results.add(index, element);
    }

    @Override
    public boolean add(FFAttachmentModel baseModel) {
        return results.add(baseModel);
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends FFAttachmentModel> collection) {
        return results.addAll(index, collection);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends FFAttachmentModel> collection) {
        return results.addAll(collection);
    }

    @Override
    public void clear() {
        results.clear();
    }

    @Override
    public boolean contains(Object o) {
        // Matching uses BaseModel.equals. Attachments built with the field constructor have no
        // name key, so two of them with the same id match even if their file, size or work order
        // differ.
        return results.contains(o);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        return results.containsAll(collection);
    }

    @Override
    public FFAttachmentModel get(int index) {
        return results.get(index);
    }

    @Override
    public int indexOf(Object o) {
        // indexOf and lastIndexOf use the same id-and-name equality as contains.
        return results.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return results.isEmpty();
    }

    @Override
    @NonNull
    public Iterator<FFAttachmentModel> iterator() {
        // Iterators come from the wrapped list, so its rules on concurrent modification apply.
        return results.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return results.lastIndexOf(o);
    }

    @Override
    public ListIterator<FFAttachmentModel> listIterator() {
        return results.listIterator();
    }

    @Override
    @NonNull
    public ListIterator<FFAttachmentModel> listIterator(int index) {
        return results.listIterator(index);
    }

    @Override
    public FFAttachmentModel remove(int index) {
        return results.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        // Removes the first entry that is equal to o under that rule.
        return results.remove(o);
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        return results.removeAll(collection);
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        return results.retainAll(collection);
    }

    @Override
    public FFAttachmentModel set(int index, FFAttachmentModel element) {
        return results.set(index, element);
    }

    @Override
    public int size() {
        return results.size();
    }

    @Override
    @NonNull
    public List<FFAttachmentModel> subList(int fromIndex, int toIndex) {
        // Returns a view backed by the wrapped list; changes write through.
        return results.subList(fromIndex, toIndex);
    }

    @Override
    @NonNull
    public Object[] toArray() {
        return results.toArray();
    }

    @Override
    @NonNull
    public <T> T[] toArray(@NonNull T[] storage) {
        return results.toArray(storage);
    }
}
