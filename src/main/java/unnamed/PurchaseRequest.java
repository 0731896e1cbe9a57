/*
 * Carries a purchase token; the constructor is private, so instances come only from `Builder`,
 * whose `build()` throws `IllegalArgumentException` when the token is null.
 */
package unnamed;

public final class PurchaseRequest {

	public String token;

	private PurchaseRequest() {
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getToken() {
		return token;
	}

	public static final class Builder {

		public String token;

		private Builder() {
		}

		public Builder withToken(String token) {
			this.token = token;
			return this;
		}

		public PurchaseRequest build() {
			String token = this.token;
			if (token == null) {
				throw new IllegalArgumentException("Purchase token must be set");
			}
			PurchaseRequest request = new PurchaseRequest();
			request.token = token;
			return request;
		}
	}
}
