/*
 * Inflates the template panel layout, builds a TemplateListView controller over its list
 * container, and then passes every call straight to that controller. The panel is itself a View,
 * but callers show the inflated root returned by getPanelView. Each public method hands its
 * arguments unchanged to one controller method, often under another name, so the controller holds
 * all list state.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class TemplatePanelView extends View{
	public TemplateListView controller;
	public View rootView;
	public Context context;
	
	public TemplatePanelView(Context context) {
		super(context);
		this.context = context;
		int layoutId = ResourceIds4.templatePanelLayout;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(
		Context.LAYOUT_INFLATER_SERVICE);
	
		// Inflated with no parent, so the root is attached nowhere until the caller adds it.
		rootView = inflater.inflate(layoutId,null,false);
		
		int viewId = ViewIds.templateListContainer;
		FrameLayout content = (FrameLayout)rootView.findViewById(viewId);
		// The controller is made here, so every forwarding method can rely on it after
		// construction.
		createController(content);
	}
	
	public View getPanelView() {
		return rootView;
	}
	
	public final void createController(FrameLayout view) {
		// Calling this again replaces the controller, and later calls then reach only the new one.
		controller = new TemplateListView(context,view,true);
	}
	
	public void setColumnWidths(int[] sizes){
		controller.setSelectedId(sizes);
	}
	
	/**
	 * The five apply methods share one signature and differ only in their target: filter goes to
	 * onItemsMoved, order to onItemsCopied, style to onItemsRenamed, color to onItemsDeleted,
	 * format to onItemsSelected.
	 */
	public void applyFilter(java.lang.String foregroundColor,
	java.lang.String backgroundColor,
	int[] styleIds){
		controller.onItemsMoved(foregroundColor, backgroundColor, styleIds);
	}
	
	public void applyOrder(java.lang.String foregroundColor,
	java.lang.String backgroundColor,
	int[] styleIds){
		controller.onItemsCopied(foregroundColor, backgroundColor, styleIds);
	}
	
	public void applyStyle(java.lang.String foregroundColor,
	java.lang.String backgroundColor,
	int[] styleIds){
		controller.onItemsRenamed(foregroundColor, backgroundColor, styleIds);
	}


	public void applyColor(java.lang.String foregroundColor,
	java.lang.String backgroundColor,
	int[] styleIds){
		controller.onItemsDeleted(foregroundColor, backgroundColor, styleIds);
	}
	
	public void applyFormat(java.lang.String foregroundColor,
	java.lang.String backgroundColor,
	int[] styleIds){
		controller.onItemsSelected(foregroundColor, backgroundColor, styleIds);
	}
	
	/**
	 * The details come before the template information here, while updateEntry passes them in the
	 * opposite order.
	 */
	public void addEntry(int formatCount,AlertTemplateDetails information,AlertTemplateInformation template){
		controller.onTemplateDetailsLoaded(formatCount, information, template);
	}
	
	public void updateEntry(AlertTemplateInformation information,AlertTemplateDetails templates){
		controller.onTemplateSaveResult(information, templates);
	}

	public void setItems(List list) {
		controller.showTemplates(list);
	}
	
	public void appendItems(List items){
		controller.showFilteredTemplates(items);
	}
	
	public void setLabels(int type,java.lang.String[] users){
		controller.onUsersShared(type, users);
	}

	public void replaceItems(List items){
		controller.showSharedTemplates(items);
	}

	public void setTitles(int limit, java.lang.String[] titles) {
		controller.onUsersUnshared(limit, titles);
	}
	
	public void clear(){
		controller.showEmptyList();
	}
}
