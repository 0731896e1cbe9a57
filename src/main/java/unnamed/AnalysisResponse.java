/*
 * Wraps analysis data as a GET_ANALYSIS response and builds one AnalysisDetail from the XML
 * content, summary and quarterly rates when it is constructed.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Response;

import org.json.JSONException;

public class AnalysisResponse extends Response {
	public final AnalysisDetail analysis;
	
	public AnalysisResponse( String xmlContent, String summary, String quarterlyRates ) throws JSONException {
		super(Response.Type.GET_ANALYSIS);
		this.analysis = new AnalysisDetail(xmlContent, summary, -1, quarterlyRates);
	}
	
	public AnalysisDetail getAnalysis() {
		return this.analysis;
	}
}
