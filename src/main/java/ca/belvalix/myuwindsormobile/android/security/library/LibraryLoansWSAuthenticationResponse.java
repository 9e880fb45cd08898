package ca.belvalix.myuwindsormobile.android.security.library;

import ca.belvalix.myuwindsormobile.android.security.AuthenticationResponse;

/**
 * A specific kind of {@link AuthenticationResponse} that contains additional information required to work with Library Loans WS
 */
public class LibraryLoansWSAuthenticationResponse extends AuthenticationResponse {

	private final String sessionToken;

	/**
	 * Creates a new LibraryLoansWSAuthenticationResponse w/ the specified result, message, and session token
	 * @param result one of {@link AuthenticationResponse.Result#SUCCESSFUL},{@link AuthenticationResponse.Result#FAILED},{@link AuthenticationResponse.Result#CANCELLED},{@link AuthenticationResponse.Result#ERROR}
	 * @param message represents the message contained by this response
	 * @param sessionToken
	 */
	public LibraryLoansWSAuthenticationResponse(AuthenticationResponse.Result result, String message,
			String sessionToken) {
		super(result,message);
		this.sessionToken = sessionToken;
	}

	public String getSessionToken() {
		return sessionToken;
	}
}
