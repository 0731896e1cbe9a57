/*
 * Builds a tree of named categories, where each node can hold its own instruments and a list of
 * child categories. Either list may stay null until the first add creates it. getAllInstruments
 * walks the tree and flattens it into a single list.
 */
package com.veldefen.trade.commons.util;

import java.util.ArrayList;
import java.util.List;

/**
 * category for a set of instruments
 */
public class InstrumentCategory{
	private String name;
	private List<InstrumentCategory> subCategories;
	private List<InstrumentInformation> instruments;

	/**
	 * The lists are stored as passed in, so the add methods below change the caller's lists.
	 */
	public InstrumentCategory(String name, List<InstrumentCategory> subcategories, List<InstrumentInformation> instuments) {
		this.name = name;
		this.subCategories = subcategories;
		this.instruments = instuments;
	}

	/**
	 * Walks depth-first, putting each node's own instruments before those of its subcategories, in
	 * list order. For example, A holding [x] with child B holding [y, z] gives [x, y, z].
	 * Instruments that appear in several nodes are kept each time.
	 */
	public static List<InstrumentInformation> getAllInstruments(InstrumentCategory category) {
		List<InstrumentInformation> l = new ArrayList<InstrumentInformation>();
		if (category.hasInstruments()) {
			l.addAll(category.getInstruments());
		}
		if (category.hasSubcategories()) {
			for (InstrumentCategory cat : category.getSubcategories())
				l.addAll(getAllInstruments(cat));
		}
		return l;
	}

	public List<InstrumentInformation> getAllInstruments() {
		return getAllInstruments(this);
	}

	public InstrumentCategory() {
		super();
	}

	public void addInstrument(InstrumentInformation instrument) {
		// Creates the list on first use, because it may be null after the no-argument constructor.
		if (instruments == null) {
			instruments = new ArrayList<InstrumentInformation>();
		}
		instruments.add(instrument);
	}

	public void addSubcategory(InstrumentCategory subcategory) {
		if (subCategories == null) {
			subCategories = new ArrayList<InstrumentCategory>();
		}
		subCategories.add(subcategory);
	}

	public List<InstrumentInformation> getInstruments() {
		return instruments;
	}

	public String getName() {
		return name;
	}

	public List<InstrumentCategory> getSubcategories() {
		return subCategories;
	}

	public boolean hasInstruments() {
		// A null list and an empty list both count as having no instruments, and isEmpty relies on
		// this.
		return instruments != null && !instruments.isEmpty();
	}

	public boolean hasSubcategories() {
		return subCategories != null && !subCategories.isEmpty();
	}

	public boolean isEmpty() {
		return !hasInstruments() && !hasSubcategories();
	}

	public void setInstruments(List<InstrumentInformation> instruments) {
		this.instruments = instruments;
	}

	public void setName(String name) {
		this.name = name;
	}

}
