/*
 * Presents a page of BaseModel results as a List that also carries the Filter that was used and
 * the MetaData returned with it. Every List method is passed straight to the wrapped results list,
 * so the class adds no checks of its own.
 */
package com.valroto.dudesdk.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class BaseModelList implements List<BaseModel>{
    /**
     * Nullable per the constructor, so callers of getFilter must handle null.
     */
    private Filter filter;
    /**
     * The list given to the constructor is kept, not copied, so a change made through this wrapper
     * or through the original is seen by both.
     */
    private List<BaseModel> results;
    private MetaData resultsMetaData;

    // FACTORY ----------------------------------------------------------------
    public BaseModelList(@Nullable Filter filter,
                         @NonNull List<BaseModel> results,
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
    public void add(int index, BaseModel element) {
        // Mutating calls work only if the passed list supports them; an unmodifiable list throws
        // UnsupportedOperationException.
        results.add(index, element);
    }

    @Override
    public boolean add(BaseModel baseModel) {
        return results.add(baseModel);
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends BaseModel> collection) {
        return results.addAll(index, collection);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends BaseModel> collection) {
        return results.addAll(collection);
    }

    @Override
    public void clear() {
        results.clear();
    }

    @Override
    public boolean contains(Object o) {
        // Lookups use BaseModel.equals, so a model matches any entry with the same class, id and
        // name, even if other keys differ.
        return results.contains(o);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        return results.containsAll(collection);
    }

    @Override
    public BaseModel get(int index) {
        return results.get(index);
    }

    @Override
    public int indexOf(Object o) {
        return results.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return results.isEmpty();
    }

    @Override
    @NonNull
    public Iterator<BaseModel> iterator() {
        // Iterators come from the wrapped list, so its rules on concurrent modification apply.
        return results.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return results.lastIndexOf(o);
    }

    @Override
    public ListIterator<BaseModel> listIterator() {
        return results.listIterator();
    }

    @Override
    @NonNull
    public ListIterator<BaseModel> listIterator(int index) {
        return results.listIterator(index);
    }

    @Override
    public BaseModel remove(int index) {
        return results.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        // Removes the first entry that is equal under the same rule as contains.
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
    public BaseModel set(int index, BaseModel element) {
        return results.set(index, element);
    }

    @Override
    public int size() {
        return results.size();
    }

    @Override
    @NonNull
    public List<BaseModel> subList(int fromIndex, int toIndex) {
        // Returns a view of the wrapped list, not of this wrapper; changes write through to
        // results.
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
