/*
 * A response of type GET_ANALYSIS_STORY whose only payload is a story id, readable from the public
 * field or through getStoryId.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Response;

public class AnalysisStoryResponse extends Response {
  public final String storyId;

  public AnalysisStoryResponse(String storyId) {
    super(Type.GET_ANALYSIS_STORY);
    this.storyId = storyId;
  }

  public String getStoryId() {
    return storyId;
  }
}
