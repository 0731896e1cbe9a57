/*
 * Describes a study: a key, parameters filtered through a shared repository, and input series
 * field numbers, optionally fed by a chain of child studies linked through child. Instances come
 * from explicit values or from an XML node, and they can be written back as XML, as a
 * separator-delimited string, as a display name or as a formula. Validity is a check of the
 * parameter count against the repository, done once per node at construction and combined down the
 * chain by isValid.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SeriesDefinition {
	public String key = null;
	public List params = new ArrayList();
	public List inputSeries = new ArrayList();
	/**
	 * Single link in a chain. Each definition has at most one child, and the methods below walk it
	 * iteratively or recursively.
	 */
	public SeriesDefinition child;
	public DataRepository repository = null;
	/**
	 * Computed once in each constructor. Later calls to clearData or setChild do not recompute it.
	 */
	public boolean valid;
	
	/**
	 * Params are passed through listByKeyAndFilter, while the four-argument constructor stores
	 * them as given.
	 */
	public SeriesDefinition(String key, List params, List inputSeries) {
		repository = StudyServices.getRepository();
		this.key = key;
		this.params = repository.listByKeyAndFilter(key, params);
		this.inputSeries = inputSeries;
		valid = checkParams();
	}
	
	public SeriesDefinition(String key, List params, List inputSeries, SeriesDefinition child) {
		repository = StudyServices.getRepository();
		this.key = key;
		this.params = params;
		this.inputSeries = inputSeries;
		this.child = child;
		valid = checkParams();
	}
	
	/**
	 * Params come from the "params" attribute split on ";". The "source" attribute picks the
	 * input: "study" or "chart". Any other value leaves inputSeries empty and child null.
	 */
	public SeriesDefinition(Node node) {

		repository = StudyServices.getRepository();
		this.key = XmlUtils.getStringAttribute(node, "key");
		String parameters = XmlUtils.getStringAttribute(node, "params");
		List params = new ArrayList();
		if(parameters != null) {
			StringTokenizer st = new StringTokenizer(parameters, ";");
			while(st.hasMoreTokens())
				params.add(st.nextToken());
		}
		this.params = repository.listByKeyAndFilter(key, params);
		String source = XmlUtils.getStringAttribute(node, "source");
		if("study".equals(source)) {
			List childs = XmlUtils.getChildElementsByName(node, "study");
			// Each "study" child element overwrites this.child, so only the last one is kept, but
			// every element's field is added. A non-numeric field is printed and skipped.
			for (int i = 0; i < childs.size(); i++) {
				Node child = (Node)childs.get(i);
				this.child = new SeriesDefinition(child);
				try {
					this.inputSeries.add(Integer.parseInt(XmlUtils.getStringAttribute(child, "field")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		else if("chart".equals(source)) {
			Node child = XmlUtils.getChildByName(node, "chart");
			String fields = XmlUtils.getStringAttribute(child, "field");
			// For example, field="0;2" adds 0 and 2. A missing "chart" element or field attribute
			// is not checked before use.
			StringTokenizer st = new StringTokenizer(fields, ";");
			while(st.hasMoreTokens()) {
				try {
					Integer field = Integer.parseInt(st.nextToken());
					this.inputSeries.add(field);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		valid = checkParams();
	}
	
	@Override
	public SeriesDefinition clone() {
		ArrayList clonedParams = new ArrayList(params.size());
		for (Iterator iter = params.iterator(); iter.hasNext();) {
			clonedParams.add(iter.next());
		}
		
		ArrayList clonedSeries = new ArrayList();
		for (Iterator iter = inputSeries.iterator(); iter.hasNext();) {
			clonedSeries.add((Number)iter.next());
		}
		
		SeriesDefinition cloned = new SeriesDefinition(key , clonedParams, clonedSeries, (child != null)? child.clone() : null);
		cloned.valid = this.valid;
		return cloned;
	}
	
	/**
	 * Each descendant's clearData also walks its own chain, so the whole chain below is emptied,
	 * with deeper nodes visited more than once.
	 */
	public void clearData() {
		params.clear();
		inputSeries.clear();
		for (SeriesDefinition d = child; d != null; d = d.getChild()) {
			d.clearData();
		}
	}
	
	/**
	 * Joins the series with ";", so [1, 3] becomes "1;3". At least one input series is required,
	 * because get(0) throws on an empty list.
	 */
	public void writeFields(Element element) {
		Element seriesElement = XmlUtils.addElement(element, "chart");
		StringBuffer seriesCodes = new StringBuffer();
		seriesCodes.append(inputSeries.get(0));
		for(int i = 1, n = inputSeries.size(); i < n; ++i) {
			seriesCodes.append(";");
			seriesCodes.append(inputSeries.get(i));
		}
		XmlUtils.setAttribute(seriesElement, "field", seriesCodes.toString());
	}
	
	public String getKey() {
		return key;
	}
	
	/**
	 * With separator "|", key "MA", filterByKey returning ["14"] and series [0], this gives
	 * "STDY|MA|P=14|S=0|". A child's string is appended directly after it.
	 */
	public String serialize(String separator) {
		StringBuffer buffer = new StringBuffer("STDY");
		buffer.append(separator);
		buffer.append(key);
		buffer.append(separator);
		Iterator iterator = repository.filterByKey(key, params, false).iterator();
		while(iterator.hasNext()) {
			String param = (String)iterator.next();
			buffer.append("P=" + param);
			buffer.append(separator);
		}
		iterator = inputSeries.iterator();
		while(iterator.hasNext()) {
			Number series = (Number)iterator.next();
			buffer.append("S=" + series);
			buffer.append(separator);
		}
		
		SeriesDefinition child = getChild();
		if(child != null) {
			buffer.append(child.serialize(separator));
		}
		
		return buffer.toString();
	}
	
	/**
	 * A null key on the other object throws here. Children are compared recursively, so the whole
	 * chain must match.
	 */
	@Override
	public boolean equals(Object other) {
		
		if(this == other)
			return true;
		
		if(other instanceof SeriesDefinition) { 
			SeriesDefinition otherSerieDefinition = (SeriesDefinition)other;
			
			if(!otherSerieDefinition.key.equals(key))
				return false;
			else if(!otherSerieDefinition.inputSeries.equals(inputSeries))
				return false;
			else if(!otherSerieDefinition.params.equals(params))
				return false;
			else if(otherSerieDefinition.child != null)
				return otherSerieDefinition.child.equals(this.child);
			else
				return (this.child != null)? false : true;
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		int h = (key == null)? 0 : key.hashCode();
		h = 31 * h + ((inputSeries == null)? 0 : inputSeries.hashCode());
		h = 31 * h + ((params == null)? 0 : params.hashCode());
		h = 31 * h + ((child == null)? 0 : child.hashCode());
		return h;
	}

	@Override
	public String toString() {
		return key + params + ", inputSeries=" + inputSeries + ", source=" + child;
	}
	
	public SeriesDefinition getChild() {
		return child;
	}
	
	public int getChildCount() {
		int count = 0;
		SeriesDefinition child = this.child;
		while(child != null){
			child = child.getChild();
			count++;
		}
		return count;
	}
	
	/**
	 * Index 0 is the direct child. An index past the end of the chain, or a negative one, returns
	 * null.
	 */
	public SeriesDefinition getChildAt(int index) {
		int count = 0;
		SeriesDefinition child = this.child;
		while(child != null){
			if (count == index) return child;
			child = child.getChild();
			count++;
		}
		return null;
	}
	public void setChild(SeriesDefinition child) {
		this.child = child;
	}
	
	/**
	 * Key MA with resolved parameter 14 and child RSI gives "MA14(RSI)". The appended ", " is
	 * deleted straight away, so it adds nothing. The loop reads n entries, so the resolved list
	 * must hold at least as many entries as params.
	 */
	public String getDisplayName() {
		StringBuffer buffer = new StringBuffer(key);
		int n = params.size();
		if(n > 0) {
			List resolvedParameters = repository.filterByKey(key, params, true);
			int m = resolvedParameters.size();
			if (m > 0) {
				buffer.append((String)resolvedParameters.get(0));
				for(int i = 1; i < n; ++i) {
					buffer.append(";");
					buffer.append((String)resolvedParameters.get(i));
				}
			}
		}
		
		if(child != null) {
			buffer.append("(");
			buffer.append(child.getDisplayName() + ", ");
			buffer.delete(buffer.length() - 2, buffer.length());
			buffer.append(")");
		}
		return buffer.toString();
	}
	
	public List getInputSeries() {
		return inputSeries;
	}
	
	public String getLeafKey() {
		String leaf = getKey();
		for(SeriesDefinition serie = getChild(); serie != null; serie = serie.getChild())
			leaf = serie.getKey();
		return leaf;
	}
	
	public List getParams() {
		return params;
	}
	
	/**
	 * Key MA, resolved ["14"], series [0], no child, symbol X, period D, ltd 5 gives MA(14,
	 * CHART("X", "D", 5).getOutputSeries(0)). scriptLanguage drops the quotes, and with a child,
	 * the child's formula replaces CHART(...). A comma goes before every series except the first
	 * one when there are no params.
	 */
	public String toFormula(String symbol, String period, long ltd, boolean scriptLanguage) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(key + "(");
		int n = params.size();
		if(n > 0) {
			List resolvedParameters = repository.filterByKey(key, params, false);
			
			for(int i = 0; i < n; ++i) {
				String param = (String)resolvedParameters.get(i);
				buffer.append(param);
				if(i < n - 1)
					buffer.append(", ");
			}
		}
		n = inputSeries.size();
		for(int i = 0; i < n; ++i) {
			if(child != null) {
				if(i != 0 || params.size() != 0)
					buffer.append(", ");
				buffer.append(child.toFormula(symbol, period, ltd, scriptLanguage) + ".getOutputSeries(" + inputSeries.get(i) + ")");
			}
			else {
				if(i != 0 || params.size() != 0)
					buffer.append(", ");
				if(scriptLanguage)
					buffer.append("CHART(" + symbol + ", " + period + ", " + ltd + ").getOutputSeries(" + inputSeries.get(i) + ")");
				else
					buffer.append("CHART(\"" + symbol + "\", \"" + period + "\", " + ltd + ").getOutputSeries(" + inputSeries.get(i) + ")");
			}
		}
		return buffer.append(")").toString();
	}
	
	/**
	 * Writes the same attributes the Node constructor reads. The child is not written here, and
	 * "field" is taken from the caller.
	 */
	public Element toXml(Element element, String join) {
		XmlUtils.setAttribute(element, "key", key);
		int n = params.size();
		if(n > 0 ) {
			StringBuffer buffer = new StringBuffer();
			List resolvedParameters = repository.filterByKey(key, params, false);
			buffer.append((String)resolvedParameters.get(0));
			for(int i = 1; i < n; ++i) {
				buffer.append(";");
				buffer.append((String)resolvedParameters.get(i));
			}
			XmlUtils.setAttribute(element, "params", buffer.toString());
		}
		XmlUtils.setAttribute(element, "source", (child == null)? "chart" : "study");
		XmlUtils.setAttribute(element, "field", join);
		return element;
	}
	
	/**
	 * Returns true when there is no child, and also when the last child's key is null.
	 */
	public boolean isLeaf() {
		SeriesDefinition child = this.child;
		String lastChild = null;
		while(child != null) {
			lastChild = child.getKey();
			child = child.getChild();
		}
		return lastChild == null;
	}
	
	/**
	 * Valid only when the repository knows the key and params has exactly as many entries as the
	 * repository list.
	 */
	public final boolean checkParams() {
		List broker = repository.listByKey(key);
		return broker != null && params.size() == broker.size();
	}
	
	/**
	 * Each child's isValid recurses further, so the result is true only when every node in the
	 * chain was valid when it was built.
	 */
	public boolean isValid() {
		boolean valid = this.valid;
		for(SeriesDefinition child = getChild(); child != null; child = child.getChild())
			valid = valid && child.isValid();
		return valid;
	}
}
