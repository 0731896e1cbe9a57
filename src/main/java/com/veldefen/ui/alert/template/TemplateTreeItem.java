/*
 * Models one row of a template tree and converts it to and from a pipe-separated line,
 * position|title|subtitle|type|data|selected. toString writes that line and parse reads it back.
 * When the type field is empty or unknown, parse looks for a valid type name in the other fields.
 */
package com.veldefen.ui.alert.template;

public class TemplateTreeItem {
    
    public enum TEMPLATE_ITEM_TYPE { 
    	PRIVATE, SHARED, NETWORK,;
    	
    	public static TEMPLATE_ITEM_TYPE[] all() { 
    		return new TEMPLATE_ITEM_TYPE[] {
    			PRIVATE, SHARED, NETWORK
    			};
    		}
    	
    	/**
    	 * Matches enum names exactly and case-sensitively; null matches nothing.
    	 */
    	public static boolean contains(String name) { 
    		for (TEMPLATE_ITEM_TYPE s : TEMPLATE_ITEM_TYPE.values()) 
				if (s.name().equals(name)) return true;
    		return false;
    		}
    	}
	
	public String title;
	public String subtitle;
	public int position;
	public TEMPLATE_ITEM_TYPE itemType;
	public String data;
	public boolean selected;
	
	public TemplateTreeItem(int position, String title, String subtitle, TEMPLATE_ITEM_TYPE itemType, String data) 
		{
		this.position = position;
		this.title = title;
		this.subtitle = subtitle;
		this.itemType = itemType;
		this.data = data;
		}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public int getPosition() {
		return position;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getData() {
		return data;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public static TemplateTreeItem parse(String line) {
		if (!line.contains("|") ) {
			// A line without any pipe yields a placeholder with position -1 and all fields null.
			return new TemplateTreeItem(-1,null,null, null, null);
		}
		
		// String.split drops trailing empty fields, so "3|T|S||" gives only three parts and leaves
		// type and data null.
		String[] s = line.split("\\|");
		int pos = -1;
		String title = null;
		String subtitle = null;
		TEMPLATE_ITEM_TYPE type = null;
		String data = null;
		boolean selected = false;
		
		if (s.length >= 1) {
			// A non-numeric first field makes parseInt throw NumberFormatException.
			pos = Integer.parseInt(s[0]);
		}
		
		if (s.length >= 2) {
			title = s[1];
		}
		
		if (s.length >= 3) {
			subtitle = s[2];
		}
		
		if (s.length >= 4) {
			// When the type field is empty or invalid, look for a valid type in the other fields
			if (s[3].isEmpty()) s[3] = s[4];
			if (!TEMPLATE_ITEM_TYPE.contains(s[3])) {
				if (s.length >= 5 && TEMPLATE_ITEM_TYPE.contains(s[4])) {
					s[3] = s[4];
				} else {
					// Each field is tried in order until s[3] holds a valid name; for
					// "2|A|SHARED|X|data" neither X nor data is valid, so the scan stops at
					// SHARED.
					for (String v : s) {
						if (!TEMPLATE_ITEM_TYPE.contains(s[3])) s[3] = v;
					}
				}
			} 
			type = TEMPLATE_ITEM_TYPE.valueOf(s[3]);
		}
		
		if (s.length >= 5) {
			data = s[4];
		}

		if (s.length >= 6) {
			selected = Boolean.parseBoolean(s[5]);
		}
				
		TemplateTreeItem ti = new TemplateTreeItem(pos, title, subtitle, type, data);
		ti.setSelected(selected);
		return ti;
	}
	
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append(position);
		s.append("|");
		s.append(title);
		s.append("|");
		s.append(subtitle);
		s.append("|");
		// itemType must be non-null here, while null text fields are written as null and read back
		// as that string.
		s.append(itemType.toString());
		s.append("|");
		s.append(data);
		s.append("|");
		s.append(selected);
		return s.toString();
	}
	}
