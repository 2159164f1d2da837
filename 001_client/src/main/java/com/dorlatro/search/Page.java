package com.dorlatro.search;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a search result with the numbers needed to move between pages. Page numbers start
 * at 1.
 */
public class Page<T>
{
	/**
	 * Never null, since the setter replaces null with an empty list.
	 */
	private List<T> pageItems = new ArrayList<T>();
	/**
	 * The setters store their values without checks, so keeping these numbers consistent with each
	 * other is up to the caller.
	 */
	private long itemsAvailable;
	private long pagesAvailable;
	/**
	 * Starts at 1; 0 means the page number has not been set.
	 */
	private long pageNumber;
	private int itemsPerPage;

	/**
	 * Never null; empty for a new page.
	 */
	public List<T> getPageItems()
	{
		return pageItems;
	}

	public void setPageItems(List<T> pageItems)
	{
		// A null list is stored as an empty one.
		this.pageItems = (pageItems == null ? new ArrayList<T>() : pageItems);
	}

	public long getItemsAvailable()
	{
		return itemsAvailable;
	}

	public void setItemsAvailable(long itemsAvailable)
	{
		this.itemsAvailable = itemsAvailable;
	}

	public long getPagesAvailable()
	{
		return pagesAvailable;
	}

	public void setPagesAvailable(long pagesAvailable)
	{
		this.pagesAvailable = pagesAvailable;
	}

	public long getPageNumber()
	{
		return pageNumber;
	}

	public void setPageNumber(long pageNumber)
	{
		this.pageNumber = pageNumber;
	}

	public int getItemsPerPage()
	{
		return itemsPerPage;
	}

	public void setItemsPerPage(int itemsPerPage)
	{
		this.itemsPerPage = itemsPerPage;
	}
}
