package ca.belvalix.myuwindsormobile.android.security;

/**
 * The outcome of an authentication attempt, as returned by an {@link Authenticator}.
 */
public class AuthenticationResponse {

	public enum Result { SUCCESSFUL, FAILED, CANCELLED, ERROR, UNAVAILABLE }

	protected Result result;
	protected String message;

	public AuthenticationResponse(Result result, String message) {
		this.result = result;
		this.message = message;
	}

	public Result getResult() {
		return this.result;
	}

	public String getMessage() {
		return this.message;
	}
}
