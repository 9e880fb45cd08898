package ca.belvalix.myuwindsormobile.android.security;

/**
 * A generic interface for callback actions upon completion of authentication
 * @param <T>
 */
public interface AuthenticationResponseHandler<T extends AuthenticationResponse> {
	/**
	 * Callback method to be called when authentication is complete.
	 * Handling of the {@link AuthenticationResponse} should be done via
	 * this method.
	 * @param response
	 */
	void onAuthenticationComplete(T response);
}
