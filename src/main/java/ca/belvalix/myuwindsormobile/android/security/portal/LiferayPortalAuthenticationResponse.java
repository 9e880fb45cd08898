/*
 * Holds the outcome of a portal sign-in: the inherited result and message, plus session cookies
 * that the Liferay authenticator fills on success and leaves null otherwise. userType keeps its
 * default because nothing here assigns it. toString prints the result, the cookie count (0 when
 * the list is null) and the message.
 */
package ca.belvalix.myuwindsormobile.android.security.portal;

import ca.belvalix.myuwindsormobile.android.security.AuthenticationResponse;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class LiferayPortalAuthenticationResponse extends AuthenticationResponse {

	private String userType = "user";

	private final List<Cookie> sessionCookies;

	public LiferayPortalAuthenticationResponse(Result result, String message,
			List<Cookie> sessionCookies) {
		super(result, message);
		this.sessionCookies = sessionCookies;
	}

	public List<Cookie> getSessionCookies() {
		return this.sessionCookies;
	}

	public String getUserType() {
		return this.userType;
	}

	@Override
	public String toString() {

		StringBuffer s = new StringBuffer();
		s.append("LiferayAuthenticationResponse status: ");
		s.append(this.result.toString());
		s.append("  |  ");

		s.append(this.sessionCookies == null ? "0" : this.sessionCookies.size());
		s.append(" cookies");
		s.append("  |  ");

		if (this.message != null) {
			s.append(this.message);
		}

		return s.toString();
	}
}
