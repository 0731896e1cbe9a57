/*
 * Reads three integer codes from a JSON object and serves as a value key whose equality ignores
 * the rt code.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Field;

import org.json.JSONObject;

public class AnalysisIdentifier {

	public final int rtCode;
	public final int tfCode;
	public final int articleId;

	public AnalysisIdentifier(final JSONObject object ) {
		// optInt yields -1 when a key is absent or not numeric, so -1 marks each missing code.
		this.rtCode = object.optInt(Field.RT.getKey(), -1);
		this.tfCode = object.optInt(Field.TF.getKey(), -1);
		this.articleId = object.optInt(Field.AID.getKey(), -1);
	}

	public int getArticleId() {
		return articleId;
	}

	public int getTfCode() {
		return tfCode;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		AnalysisIdentifier that = (AnalysisIdentifier) o;
		// rtCode is left out of equality and hashing, so identifiers differing only in it are
		// equal.
		if (tfCode != that.tfCode)
			return false;
		if (articleId != that.articleId)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Example: tf 2 and aid 5 hash to 31*2+5 = 67.
		int result = tfCode;
		result = 31 * result + articleId;
		return result;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("StoryIdentifier{");
		sb.append("rt=").append(rtCode);
		sb.append(", tf=").append(tfCode);
		sb.append(", aid=").append(articleId);
		sb.append('}');
		return sb.toString();
	}
}
