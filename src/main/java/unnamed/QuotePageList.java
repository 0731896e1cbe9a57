/*
 * Gathers FullQuotePageDTO pages in insertion order, next to a page size that is set once;
 * pageSize is only stored and never checked against the pages added.
 */
package unnamed;

import com.veldefen.core.config.user.quotelist.FullQuotePageDTO;

import java.util.ArrayList;
import java.util.List;

public class QuotePageList {

	public final int pageSize;
	public final List pages;
	
	public QuotePageList(int pageSize) {
		this.pageSize = pageSize;
		this.pages = new ArrayList();
	}

	public void addPage(FullQuotePageDTO page) {
		this.pages.add(page);
	}
	
	/**
	 * Returns the live list, so callers can change its contents.
	 */
	public List getPages() {
		return this.pages;
	}

	public int getPageSize() {
		return pageSize;
	}
}
